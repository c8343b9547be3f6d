/*
 * One package a member holds: its spec and value, the store, and its start, end and back times,
 * each formatted as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 我的套餐
 */
@Data
public class MyPackageRespVo implements Serializable {
    private Integer specId;
    /** 规格值 */
    private String specVal;
    private Integer storeId;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date endTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date backTime;
}

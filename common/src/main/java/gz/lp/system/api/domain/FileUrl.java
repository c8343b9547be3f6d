/*
 * Entity mapped to the file_url table, also used as the body of the file service's upload reply.
 */
package gz.lp.system.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件地址（file_url 表；也是文件服务上传的返回体）
 */
@Data
@TableName("file_url")
public class FileUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * AUTO ids come from the database, so FieldCopyUtils leaves this field out on add.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /** 文件访问地址 */
    @TableField("local_url")
    private String localURL;
}

/*
 * One spec name with the list of values a buyer can pick.
 */
package gz.lp.system.api.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 规格可选项：规格名及其规格值
 */
@Data
public class SpecValueVo implements Serializable {
    private Integer id;
    private String name;
    private List<String> values;
}

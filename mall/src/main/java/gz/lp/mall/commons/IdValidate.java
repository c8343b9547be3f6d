package gz.lp.mall.commons;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Body of the category del/change calls: the ids to act on and, for change, the show flag they
 * take. No constraints, so an empty id list reaches the controller as it is.
 */
@Data
public class IdValidate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 分类ID列表 */
    private List<Integer> id;

    /** 是否显示 */
    private Integer isShow;
}

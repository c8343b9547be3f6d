package gz.lp.common.core.utils.bean;

/**
 * Bean 属性复制（同名同类型属性）
 */
public class BeanUtils extends org.springframework.beans.BeanUtils {
}

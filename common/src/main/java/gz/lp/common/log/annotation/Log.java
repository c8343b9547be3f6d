package gz.lp.common.log.annotation;

import gz.lp.common.log.enums.BusinessType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志标记
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
    /** 模块 */
    String title() default "";

    /** 操作类型 */
    BusinessType businessType() default BusinessType.OTHER;
}

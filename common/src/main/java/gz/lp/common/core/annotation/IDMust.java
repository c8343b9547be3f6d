/*
 * Bean Validation constraint for ID fields and parameters. The nested Validator accepts a Number
 * only when it is non-null and its long value is above zero. Any failure reports the default
 * message unless the annotation overrides it.
 */
package gz.lp.common.core.annotation;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ID 必须传且大于 0
 */
@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IDMust.Validator.class)
public @interface IDMust {
    String message() default "id参数必传且需大于0";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<IDMust, Number> {
        @Override
        public boolean isValid(Number value, ConstraintValidatorContext context) {
            // longValue drops fractions, so 0.7 becomes 0 and fails while 1.9 becomes 1 and
            // passes. Null fails here, unlike IntegerContains.
            return value != null && value.longValue() > 0;
        }
    }
}

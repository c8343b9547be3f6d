/*
 * Bean Validation constraint that limits an Integer to a fixed set of values. The validator copies
 * the annotation's values once in initialize, then isValid scans them for each checked value. Null
 * is let through so that this rule can be combined with a separate not-null rule.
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
import java.util.Arrays;

/**
 * 整数值必须是 values 之一（null 不校验，需要时另加 @NotNull）
 */
@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IntegerContains.Validator.class)
public @interface IntegerContains {
    int[] values();

    String message() default "参数值不在允许的范围内";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<IntegerContains, Integer> {
        private int[] values;

        @Override
        public void initialize(IntegerContains annotation) {
            // Bean Validation calls initialize before isValid for this annotation instance, so the
            // cached array matches the declared values.
            values = annotation.values();
        }

        @Override
        public boolean isValid(Integer value, ConstraintValidatorContext context) {
            // Example: with values {1, 2}, value 2 passes and 3 fails; an empty values array
            // rejects every non-null value.
            return value == null || Arrays.stream(values).anyMatch(v -> v == value);
        }
    }
}

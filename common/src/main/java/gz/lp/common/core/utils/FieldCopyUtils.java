/*
 * Reflective copy from a parameter object into an entity. It first indexes the target's writable
 * instance fields by name, then walks the source's fields and writes each non-null value into the
 * target field of the same name. Fields are matched by name alone.
 */
package gz.lp.common.core.utils;

import cn.hutool.core.util.ReflectUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数对象到实体的字段拷贝
 */
public final class FieldCopyUtils {
    private FieldCopyUtils() {
    }

    /**
     * 把 source 中非空的同名字段拷贝到 target。
     * isAdd 为 true 时是新增：不拷贝 target 的自增主键字段（@TableId(type = AUTO)），主键由数据库生成；
     * 为 false 时是编辑：只覆盖传了值的字段，未传的保持原值。
     */
    public static void copyNonNullFields(Object target, Object source, boolean isAdd) throws IllegalAccessException {
        if (target == null || source == null) {
            return;
        }
        // Maps each field name to its target field. Static and final fields are left out, and so
        // is an AUTO id when isAdd is true.
        Map<String, Field> targetFields = new HashMap<>();
        for (Field field : ReflectUtil.getFields(target.getClass())) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !(isAdd && isAutoId(field))) {
                // putIfAbsent keeps the first field returned for a name, so a name shared by a
                // class and its superclass maps to a single field.
                targetFields.putIfAbsent(field.getName(), field);
            }
        }
        for (Field field : ReflectUtil.getFields(source.getClass())) {
            Field targetField = targetFields.get(field.getName());
            if (targetField == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(source);
            // Nulls are skipped, so this copy can never clear a target field to null.
            if (value == null) {
                continue;
            }
            targetField.setAccessible(true);
            // Types are not compared; a value the target field cannot hold makes Field.set throw
            // IllegalArgumentException.
            targetField.set(target, value);
        }
    }

    private static boolean isAutoId(Field field) {
        TableId id = field.getAnnotation(TableId.class);
        return id != null && id.type() == IdType.AUTO;
    }
}

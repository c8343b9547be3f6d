/*
 * Operation kinds for the Log annotation, whose default is OTHER.
 */
package gz.lp.common.log.enums;

/**
 * 操作类型
 */
public enum BusinessType {
    OTHER,
    IMPORT
}

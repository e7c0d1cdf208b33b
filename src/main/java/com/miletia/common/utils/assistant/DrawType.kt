/*
 * Declares four constants; their ordinal values follow this declaration order.
 */
package com.miletia.common.utils.assistant

enum class DrawType {
    SIMPLE_MULTI_TEXT, ONE_LINE_TEXT, NOTHING, NOTI
}

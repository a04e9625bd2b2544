/*
 * Four fixed entries; value holds the lowercase label, separate from each entry's uppercase name.
 */
package com.example.data.remote

/**
 * The kind of Firestore call that failed; value is the name written into the error report.
 */
enum class OperationType(val value: String) {
    GET("get"),
    LIST("list"),
    WRITE("write"),
    DELETE("delete")
}

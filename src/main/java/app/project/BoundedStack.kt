/*
 * Keeps a stack capped at maxSize by dropping the oldest entries whenever a push would exceed it.
 */
package app.project

import java.util.Stack

class BoundedStack<T>(val maxSize: Int) : Stack<T>() {
    override fun push(item: T?): T {
        while (this.size >= maxSize) {
            this.removeAt(0)
        }
        return super.push(item)
    }
}

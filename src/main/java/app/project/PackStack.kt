/*
 * Holds ShapeStack entries in a BoundedStack whose capacity is the constructor size.
 */
package app.project

class PackStack(size:Int) {
    val stack=BoundedStack<ShapeStack>(maxSize = size)
    fun addPack(pack:ShapeStack){
        stack.push(pack)
    }
}

/*
 * Groups several effects as one. Setup and frame size run on the chain itself before its children,
 * while release runs on the children first. Draw skips the chain's own onDraw and passes the call
 * to every child in list order.
 */
package com.lordevio.core.filter

/**
 * Runs its effects one after another; each one's life cycle follows the chain's.
 */
open class FilterChain(vararg filters: BaseEffect) : BaseEffect() {
    val filters: List<BaseEffect> = filters.toList()

    override fun setup() {
        super.setup()
        filters.forEach { it.setup() }
    }

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        filters.forEach { it.setFrameSize(width, height) }
    }

    override fun draw(textureId: Int, target: FilterFramebufferObject?) {
        filters.forEach { it.draw(textureId, target) }
    }

    override fun release() {
        filters.forEach { it.release() }
        super.release()
    }
}

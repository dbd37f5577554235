/*
 * Builds a new list with elem swapped in at index; an out-of-range index changes nothing.
 */
package ai.homebase.common.extensions

fun <E> Iterable<E>.updated(index: Int, elem: E): List<E> = mapIndexed { i, existing ->
    if(i == index) elem else existing
}

/*
 * Stateless singleton function that returns null for every input.
 */
package online.evrerio.app

object CollectionGridNoContentType : (Any?) -> Nothing? {

    override fun invoke(input: Any?): Nothing? = null
}

/*
 * Extends ResultKeyProvider, redeclaring getResultKey as an abstract method returning an Int.
 */
package qsbk.app.core.ext.activityresult

interface ResultKeyProviderA : ResultKeyProvider {

    override fun getResultKey(): Int

}

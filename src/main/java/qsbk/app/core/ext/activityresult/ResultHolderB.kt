/*
 * Declares ResultHolderB as an empty class with no members or behavior.
 */
package qsbk.app.core.ext.activityresult

class ResultHolderB

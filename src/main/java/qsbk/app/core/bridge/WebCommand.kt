/*
 * Bridge commands pair a model with an action; both subclasses send lifecycle hide or show without
 * args.
 */
package qsbk.app.core.bridge

sealed class WebCommand(var model: String, var action: String, var args: String? = null, var resp: WebResponseCallback? = EmptyWebResponse()) {
    class HideLifecycleCommand : WebCommand("lifecycle", "hide")
    class ShowLifecycleCommand : WebCommand("lifecycle", "show")
}

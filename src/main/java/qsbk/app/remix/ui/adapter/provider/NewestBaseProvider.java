/*
 * Fixes the item type of BaseLiveProvider to NewestAdapter.AdapterItem for the providers of the
 * newest list.
 */
package qsbk.app.remix.ui.adapter.provider;

import qsbk.app.live.ui.list.BaseLiveProvider;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public abstract class NewestBaseProvider extends BaseLiveProvider<NewestAdapter.AdapterItem> {

}

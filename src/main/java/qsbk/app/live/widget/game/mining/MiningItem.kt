/*
 * Pairs one mining round with its position in the list and an optional UI config, so it can be
 * shown as a selectable item.
 */
package qsbk.app.live.widget.game.mining

class MiningItem(target: MiningInfo.MiningRound, val index: Int, val uiConfig: MiningUIConfig? ) : SelectableItem<MiningInfo.MiningRound>(target)

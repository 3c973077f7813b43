/*
 * Holds the mining rounds as selectable items and tracks the selected one. Items come from the
 * constructor list without a UI config, or from setData, which rebuilds the list with the config
 * and marks one index selected. select then moves the flag from the old item to the new one.
 */
package qsbk.app.live.widget.game.mining

class MiningSelectionList(list: List<MiningInfo.MiningRound> ?= null) {
    val dataList: ArrayList<MiningItem> = ArrayList()
    var currentSelect: MiningItem? = null

    init {
        list?.apply {
            dataList.addAll(mapIndexed { index, target -> MiningItem(target, index, null) })
        }
    }

    /**
     * An out-of-range index is ignored and leaves the current selection unchanged.
     */
    fun select(index: Int) {
        dataList.getOrNull(index)?.run {
            currentSelect?.isSelect = false
            isSelect = true
            currentSelect = this
        }
    }

    /**
     * Every item gets miningInfo's ui_conf. For example, index 2 with three rounds selects the
     * last round.
     */
    fun setData(list: List<MiningInfo.MiningRound>?, index: Int = 0, miningInfo: MiningInfo?) {
        dataList.clear()
        list?.apply {
            dataList.addAll(mapIndexed { i, target ->
                MiningItem(target, i, miningInfo?.ui_conf).apply {
                    if (i == index) {
                        isSelect = true
                        currentSelect = this
                    }
                }
            })
        }
    }
}

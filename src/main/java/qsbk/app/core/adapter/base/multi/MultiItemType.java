package qsbk.app.core.adapter.base.multi;

/**
 * 多条目布局的item类型
 */

public interface MultiItemType {
    /**
     * @return AdapterItem布局中的type的区分
     */
    int getItemType();
}

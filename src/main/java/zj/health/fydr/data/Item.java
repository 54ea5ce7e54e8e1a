/*
 * Base type for list rows. It holds only the numeric id, which subclasses such as NewsItem set
 * from server data.
 */
package zj.health.fydr.data;

/**
 * 列表数据项的基类，AbsListActivity 的列表以它为元素类型
 */
public class Item {

	public int id;
}

package zj.health.fydr.ui.article;

/**
 * Asks the host page to load one more page of the list with the given class id.
 */
public interface ButtonClick {

	 void loadPage(int page, int classId);
}

package zj.health.fydr.ui.article;

/**
 * Callback that reports a list position together with a second int value.
 */
public interface ButtonClick {

	 void getPosition(int position, int thumb);
}

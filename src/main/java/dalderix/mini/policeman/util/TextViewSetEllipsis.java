/*
 * Shortens a TextView to a line limit once its text has been laid out. The listener must be
 * registered on the view's ViewTreeObserver. On the first callback that has a layout, it removes
 * itself. It then rebuilds the text from everything before the last allowed line plus that line,
 * trimmed and cut until it fits with "...".
 */
package dalderix.mini.policeman.util;

import android.text.Layout;
import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 布局完成后，把超过 maxLines 行的 TextView 文字截到 maxLines 行，末尾加 "..."，然后注销自己。
 */
public class TextViewSetEllipsis implements ViewTreeObserver.OnGlobalLayoutListener {

	private static final String ELLIPSIS = "...";

	private final TextView textView;
	private final int maxLines;

	public TextViewSetEllipsis(TextView textView, int maxLines) {
		this.textView = textView;
		this.maxLines = maxLines;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		Layout layout = textView.getLayout();
		// 还没有完成排版，等下一次布局
		if (layout == null) {
			return;
		}
		// The listener is removed before the early return below, so the text is processed at most
		// once, even though setText lays the view out again.
		ViewTreeObserver observer = textView.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(this);
		}
		if (maxLines <= 0 || layout.getLineCount() <= maxLines) {
			return;
		}
		CharSequence text = textView.getText();
		int lineStart = layout.getLineStart(maxLines - 1);
		int lineEnd = layout.getLineEnd(maxLines - 1);
		// 最后一行去掉结尾的换行和空白，再缩短到放得下 "..."
		String lastLine = text.subSequence(lineStart, lineEnd).toString();
		int end = lastLine.length();
		while (end > 0 && Character.isWhitespace(lastLine.charAt(end - 1))) {
			end--;
		}
		lastLine = lastLine.substring(0, end);
		TextPaint paint = textView.getPaint();
		float width = layout.getWidth();
		// Drops one character at a time until the line plus "..." fits the layout width. If
		// nothing fits, the line becomes just "...".
		while (lastLine.length() > 0 && paint.measureText(lastLine + ELLIPSIS) > width) {
			lastLine = lastLine.substring(0, lastLine.length() - 1);
		}
		// Joining with a String drops any spans in the kept text.
		textView.setText(text.subSequence(0, lineStart) + lastLine + ELLIPSIS);
	}
}

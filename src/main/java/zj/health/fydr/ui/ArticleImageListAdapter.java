/*
 * Builds rows for a list of `NewsItem` articles, each with a thumbnail, title, HTML-rendered
 * summary and date. Thumbnails come from `ImageDownLoader`. A cached drawable is shown
 * immediately; otherwise a placeholder logo is shown, and the callback later finds the row by
 * tagging its `ImageView` with the image URL.
 */
package zj.health.fydr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.brarario.health.wxcs.R;

import zj.health.fydr.data.NewsItem;
import zj.health.fydr.util.ImageDownLoader;

public class ArticleImageListAdapter extends BaseAdapter {

    private Context context = null;
    private int flag ;
    private List<NewsItem> list = null;
    private WebView mWeb;
    Bitmap bitmap = null;
    private ImageDownLoader asyncImageLoader;
    private ListView listView;

    public ArticleImageListAdapter(Context c, List<NewsItem> list, ListView listView) {
        context = c;
        this.list = list;
        this.listView = listView;
        // The cache directory is relative: `fydr/Cache/picture/` built with the platform
        // separator.
        asyncImageLoader = new ImageDownLoader(c,
                "fydr" + File.separator + "Cache" + File.separator + "picture" + File.separator);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and `convertView` is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.common_article_list_item,null);
        NewsItem news = list.get(position);
        ImageView iv = (ImageView) view.findViewById(R.id.newsImage);
        // The URL tag lets the async callback locate whichever visible view currently shows this
        // image.
        iv.setTag(news.smallPhoto);

        Drawable cachedImage = asyncImageLoader.loadDrawable(news.smallPhoto,new ImageDownLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The view is looked up by tag instead of captured, so a row that is no longer
                // shown, or no longer carries this URL, is not updated.
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                if (imageViewByTag != null && imageDrawable != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });

        // A null return means the image is not cached yet; the placeholder stays until the
        // callback replaces it.
        if (null == cachedImage) {
            iv.setImageResource(R.drawable.common_article_logo);
        } else {
            iv.setImageDrawable(cachedImage);
        }
        TextView title = (TextView) view.findViewById(R.id.newsTitle);
        title.setText(news.title_content);
        TextView content = (TextView)view.findViewById(R.id.newsContent);
        // The content is parsed as HTML, so tags in it are rendered as formatting rather than
        // shown as text.
        content.setText(Html.fromHtml(news.content));
        TextView date = (TextView) view.findViewById(R.id.newsDate);
        date.setText(news.date);
        return view;
    }
}

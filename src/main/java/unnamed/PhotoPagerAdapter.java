/*
 * Feeds a ViewPager one ImageView per file. Each view is built when its page is needed, loaded
 * with Picasso and removed when the pager discards it; the view itself serves as the page key.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Pages over photo files, each shown whole; a tap on a page calls the tap listener.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Empty until setFiles, so getCount is 0 and no page is built.
     */
    private File[] files = new File[0];
    private OnTapListener onTapListener;

    public interface OnTapListener {
        void onTap();
    }

    public void setFiles(File[] files) {
        // The array is kept as given, and the pager is told to rebuild its pages.
        this.files = files;
        notifyDataSetChanged();
    }

    public File getFile(int position) {
        // Positions follow the array, the same index the pager passes in.
        return files[position];
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked on each tap, so it may be set or cleared after pages
                // exist.
                if (onTapListener != null) {
                    onTapListener.onTap();
                }
            }
        });
        // fit() waits until the view has a size, and centerInside() scales the whole image to fit
        // within it without cropping.
        Picasso.with(container.getContext()).load(files[position]).fit().centerInside().into(imageView);
        // The view is both added to the pager and returned as the key that isViewFromObject
        // compares.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}

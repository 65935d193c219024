/*
 * Pages over a fixed list of prebuilt GridViews. instantiateItem adds the page's grid to the pager
 * and returns that same view as the page key, which is why isViewFromObject compares by identity.
 * destroyItem only detaches the grid; the list still holds it for the next instantiate.
 */
package cn.quabevio.ui.view.emoji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows one emotion GridView per page.
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private final List<GridView> gridViews;

    public EmotionPagerAdapter(List<GridView> gridViews) {
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView gridView = gridViews.get(position);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

// Small replacement for rtlviewpager's RtlViewPager: a support ViewPager that, when its hook f()
// says the pages run right to left, lays them out in reverse while its callers (adapter, current
// item, page and adapter listeners) keep seeing the adapter's own positions.
package com.booking.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {

    private final Map<OnPageChangeListener, OnPageChangeListener> pageListeners = new HashMap<>();
    private final Map<OnAdapterChangeListener, OnAdapterChangeListener> adapterListeners = new HashMap<>();
    private ReversingAdapter reversingAdapter;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the pages run right to left; read when an adapter is set. */
    protected boolean f() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        reversingAdapter = adapter != null && f() ? new ReversingAdapter(adapter) : null;
        super.setAdapter(reversingAdapter != null ? reversingAdapter : adapter);
        if (reversingAdapter != null) {
            super.setCurrentItem(reversingAdapter.reverse(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return unwrap(super.getAdapter());
    }

    @Override
    public int getCurrentItem() {
        int item = super.getCurrentItem();
        return reversingAdapter != null ? reversingAdapter.reverse(item) : item;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reversingAdapter != null ? reversingAdapter.reverse(item) : item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reversingAdapter != null ? reversingAdapter.reverse(item) : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        OnPageChangeListener reversing = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ReversingAdapter r = reversingAdapter;
                if (r == null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else if (positionOffset == 0) {
                    listener.onPageScrolled(r.reverse(position), 0, 0);
                } else {
                    listener.onPageScrolled(r.reverse(position) - 1, 1 - positionOffset,
                            getWidth() + getPageMargin() - positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(reversingAdapter != null ? reversingAdapter.reverse(position) : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        pageListeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener reversing = pageListeners.remove(listener);
        if (reversing != null) {
            super.removeOnPageChangeListener(reversing);
        }
    }

    @Override
    public void addOnAdapterChangeListener(final OnAdapterChangeListener listener) {
        OnAdapterChangeListener unwrapping = new OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                listener.onAdapterChanged(viewPager, unwrap(oldAdapter), unwrap(newAdapter));
            }
        };
        adapterListeners.put(listener, unwrapping);
        super.addOnAdapterChangeListener(unwrapping);
    }

    @Override
    public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
        OnAdapterChangeListener unwrapping = adapterListeners.remove(listener);
        if (unwrapping != null) {
            super.removeOnAdapterChangeListener(unwrapping);
        }
    }

    private static PagerAdapter unwrap(PagerAdapter adapter) {
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).delegate : adapter;
    }

    /** Shows the delegate's pages last to first; each page keeps its own position when the count changes. */
    private class ReversingAdapter extends PagerAdapter {

        final PagerAdapter delegate;
        private final Map<Object, Integer> positions = new IdentityHashMap<>();
        private int count;

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            count = delegate.getCount();
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (reversingAdapter != ReversingAdapter.this) {
                        ReversingAdapter.this.delegate.unregisterDataSetObserver(this);
                        return;
                    }
                    count = ReversingAdapter.this.delegate.getCount();
                    notifyDataSetChanged();
                }
            });
        }

        int reverse(int position) {
            return Math.max(0, count - 1 - position);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            int position = delegate.getItemPosition(object);
            if (position == POSITION_NONE) {
                return position;
            }
            if (position == POSITION_UNCHANGED) {
                position = positions.get(object);
            }
            positions.put(object, position);
            return reverse(position);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = delegate.instantiateItem(container, reverse(position));
            positions.put(object, reverse(position));
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            delegate.destroyItem(container, positions.remove(object), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            delegate.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return delegate.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            delegate.restoreState(state, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return delegate.getPageWidth(reverse(position));
        }
    }
}

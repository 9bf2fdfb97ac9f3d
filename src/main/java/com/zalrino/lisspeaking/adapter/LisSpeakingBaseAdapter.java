package com.zalrino.lisspeaking.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list and grid adapters.
 */
public abstract class LisSpeakingBaseAdapter extends BaseAdapter {
}

// Stand-in for NewbieGuide's per-highlight options (com.app.hubert.guide.model.HighlightOptions): what
// a tap on the highlight does, the guide layout placed beside it, and a hook to draw over it.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

public class HighlightOptions {
    public View.OnClickListener onClickListener;
    public View.OnTouchListener onTouchListener;
    public RelativeGuide relativeGuide;
    public OnHighlightDrewListener onHighlightDrewListener;
    public boolean fetchLocationEveryTime;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public Builder setOnTouchListener(View.OnTouchListener listener) {
            options.onTouchListener = listener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            options.onHighlightDrewListener = listener;
            return this;
        }

        public Builder isFetchLocationEveryTime(boolean fetchLocationEveryTime) {
            options.fetchLocationEveryTime = fetchLocationEveryTime;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}

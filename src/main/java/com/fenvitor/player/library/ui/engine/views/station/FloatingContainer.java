package com.fenvitor.player.library.ui.engine.views.station;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the floating player of a tabs screen. While it is dragged between expanded and floating,
 * it scales its scaled view and reports the scale, the progress, its state and a dismiss to its
 * listeners.
 */
public class FloatingContainer extends FrameLayout {

    public enum FloatingState {closed, expanded, dragging}

    public interface OnChangeListener {
        void onScaleView(float scale);

        void onScaleProgress(float progress);

        void onStateChanged(FloatingState state);

        void onDismiss();
    }

    private final List<OnChangeListener> listeners = new ArrayList<>();
    private ViewGroup scaledView;
    private FloatingState floatingState = FloatingState.closed;

    public FloatingContainer(Context context) {
        super(context);
    }

    public ViewGroup getScaledView() {
        return scaledView;
    }

    public void setScaledView(ViewGroup scaledView) {
        this.scaledView = scaledView;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public FloatingState getFloatingState() {
        return floatingState;
    }

    /** Moves to the state and tells the listeners. */
    public void setFloatingState(FloatingState state) {
        floatingState = state;
        for (OnChangeListener listener : listeners) listener.onStateChanged(state);
    }

    /**
     * A drag step: scales the scaled view (1 is full size) and reports the progress, from 0
     * (expanded) to 1 (floating).
     */
    public void drag(float scale, float progress) {
        if (scaledView != null) {
            scaledView.setScaleX(scale);
            scaledView.setScaleY(scale);
        }
        for (OnChangeListener listener : listeners) {
            listener.onScaleView(scale);
            listener.onScaleProgress(progress);
        }
    }

    /** The user swiped the floating player away: it closes. */
    public void dismiss() {
        for (OnChangeListener listener : listeners) listener.onDismiss();
        setFloatingState(FloatingState.closed);
    }
}

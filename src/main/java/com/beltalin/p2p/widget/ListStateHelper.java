package com.beltalin.p2p.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltalin.p2p.R;

/**
 * Shows what state a list is in. The helper puts the list into a frame together with a state
 * view (layout list_state): in the normal state the list shows; in the others the state view
 * covers it with a message. Tapping the state view goes back to the normal state and asks the
 * retry listener to load again; the button of the "nothing usable" state calls the action
 * listener instead.
 * <p>
 * The frame takes the list's place and layout parameters in its parent, so the list should not
 * be an anchor of a RelativeLayout sibling.
 */
public class ListStateHelper {
	/** The list itself. */
	public static final int STATE_NORMAL = 52225;
	/** Nothing to show. */
	public static final int STATE_EMPTY = 52226;
	/** The network is not connected. */
	public static final int STATE_NO_NETWORK = 52227;
	/** Nothing usable, with the action button. */
	public static final int STATE_NONE_USABLE = 52229;

	private final View stateView;
	private final TextView stateText;
	private final View actionButton;
	private final PullToRefreshListView listView;
	private OnRetryListener retryListener;
	private OnActionListener actionListener;

	/**
	 * Called when the user taps the empty or no-network view.
	 */
	public interface OnRetryListener {
		void onRetry();
	}

	/**
	 * Called when the user taps the button of the "nothing usable" state.
	 */
	public interface OnActionListener {
		void onAction();
	}

	public ListStateHelper(Context context, PullToRefreshListView listView) {
		this.listView = listView;
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		parent.removeView(listView);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		stateView = View.inflate(context, R.layout.list_state, null);
		frame.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(frame, index, params);
		stateText = (TextView) stateView.findViewById(R.id.state);
		actionButton = stateView.findViewById(R.id.state_action);
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(STATE_NORMAL);
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onAction();
				}
			}
		});
		setState(STATE_NORMAL);
	}

	/**
	 * @param state STATE_NORMAL (52225), STATE_EMPTY (52226), STATE_NO_NETWORK (52227) or
	 *            STATE_NONE_USABLE (52229)
	 */
	public void setState(int state) {
		if (state == STATE_NORMAL) {
			stateView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			return;
		}
		stateText.setText(state == STATE_NO_NETWORK ? R.string.list_state_no_network
				: state == STATE_NONE_USABLE ? R.string.list_state_none_usable : R.string.list_state_empty);
		actionButton.setVisibility(state == STATE_NONE_USABLE ? View.VISIBLE : View.GONE);
		listView.setVisibility(View.GONE);
		stateView.setVisibility(View.VISIBLE);
	}

	public void setListener(OnRetryListener listener) {
		retryListener = listener;
	}

	public void setOnRetryListener(OnRetryListener listener) {
		setListener(listener);
	}

	public void setListener(OnActionListener listener) {
		actionListener = listener;
	}
}

/*
 * A pull-to-refresh scroll view. A header sits above the caller's content inside one vertical
 * LinearLayout and is hidden by a negative top padding equal to its measured height. onTouchEvent
 * moves a state machine between DONE, PULL, FLIP and REFRESHING according to the vertical drag
 * distance, and updateHeaderState updates the header's arrow, progress bar, text and padding to
 * match. Releasing in FLIP switches to REFRESHING and calls the listener; the caller must then
 * call onRefreshComplete, because pulls are ignored while refreshing. Pulling stays off until
 * setonRefreshListener is called, and content is added with addChildView.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.Date;

public class ElasticScrollView extends ScrollView {
	
	
	/**
	 * Its refresh() is called each time a release moves the header from FLIP to REFRESHING.
	 */
	private OnRefreshListener refreshListener;//向外部监听的接口
	/**
	 * contentLayout is the scroll view's single direct child, and headLayout is its first child,
	 * so the caller's views sit below the header.
	 */
	private LinearLayout contentLayout, headLayout;//集容器与头布局
	private ProgressBar progressBar;//加载进度栏
	private RotateAnimation flipUpAnimation, flipDownAnimation;//向上、向下 进过旋转  动画箭头
	private ImageView arrowImage;//箭头图片
	private TextView tipsText;//不同情况下的文字提示
	private TextView	lastUpdatedText;//加载更新后的文字提示
	private boolean refreshEnabled;//是否需要刷新功能
	/**
	 * Cleared on release or cancel, so each gesture records its own start point.
	 */
	private boolean isPulling;//是否已记录下拉起点
	
	/**
	 * 头部的几种状态
	 * done  普通状态
	 * pull  下拉刷新状态
	 * flip  松开刷新状态
	 * refreshing 正在刷新状态
	 */
	
	private static final int DONE = 3;
	private static final int PULL = 1;
	private static final int FLIP = 0;
	private static final int REFRESHING = 2;
	
	private int headState;//当前状态
	/**
	 * Set when the header enters FLIP, so that a later drop back to PULL turns the arrow back;
	 * cleared on release and in DONE.
	 */
	private boolean arrowNeedsRotate;//是否需要旋转箭头
	
	
	// 本次移动是否已由下拉刷新处理
	private boolean hasMoved;
	/**
	 * headHeight is both how far the header is pushed up when hidden and the pull threshold for
	 * FLIP. downY is the touch Y where the current pull started, and headWidth is only logged.
	 */
	private int headHeight, headWidth, downY;
	
	
	
	public ElasticScrollView(Context context) {
		super(context);
		
		initView(context);
		
	}
	
	public ElasticScrollView(Context context, AttributeSet attrs){
		super(context,attrs);
		// Both constructors build the same header and container, so the view behaves the same
		// whether created from code or from a layout file.
		initView(context);
		
	}

	private void initView(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		//---------------将内容添加addView--------------  
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		//---------------end--------------  
		
		//---------------头布局--------------  
		headLayout = (LinearLayout) mInflater.inflate(R.layout.my_scrollview_head, null);
		arrowImage = (ImageView) headLayout.findViewById(R.id.head_arrowImageView);//箭头图标
        progressBar = (ProgressBar) headLayout.findViewById(R.id.head_progressBar);//中心进度栏
        tipsText = (TextView) headLayout.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headLayout.findViewById(R.id.head_lastUpdatedTextView);//最后更新时间
        //---------------end--------------  
        //--------------头布局View的高度和宽度------------- 
        measureHeader(headLayout);
        // Read from the manual measurement because the view has not been laid out yet.
        headHeight = headLayout.getMeasuredHeight();
        headWidth = headLayout.getMeasuredWidth();
        //--------------end------------- 
        
        //--------------设置Padding高度------------- 
        headLayout.setPadding(0, -1 * headHeight, 0, 0);//-1乘以是为了取反
        //--------------end------------- 
        headLayout.invalidate();
        Log.i("size", "width:" + headWidth + " height:" + headHeight);  
        
        contentLayout.addView(headLayout);
        // A ScrollView holds a single direct child, which is why all content goes into
        // contentLayout.
        addView(contentLayout);//将容器放置到Scrollview
        //---------------设置动画旋转--------------  
        //逆时针旋转动画
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//参数：图片旋转角度，旋转文件这样，x 中心点，y中心点
        flipUpAnimation.setInterpolator(new LinearInterpolator());//时间动画的计算方法
        flipUpAnimation.setDuration(250);//动画持续时间
        flipUpAnimation.setFillAfter(true);//动画完成后保持结束状态
        //顺时针转回原位的动画
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//参数：图片旋转角度，旋转文件这样，x 中心点，y中心点
        flipDownAnimation.setInterpolator(new LinearInterpolator());//时间动画的计算方法
        flipDownAnimation.setDuration(200);//动画持续时间
        flipDownAnimation.setFillAfter(true);//动画完成后保持结束状态
        // Set without calling updateHeaderState, because the padding above already gives the
        // header its hidden DONE position.
        headState = DONE;
        // Off until setonRefreshListener turns it on; until then every touch goes straight to
        // ScrollView.
        refreshEnabled = false;
        hasMoved = false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
    	// Starts as true so that a move handled by the pull logic can be consumed by returning
    	// early; other events fall through to ScrollView.
    	boolean ret = true;
		if(refreshEnabled) {
            switch (ev.getAction()) {
            //按下事件
            case MotionEvent.ACTION_DOWN: {
                if (getScrollY() == 0 && !isPulling) {//getScrollY为0表示已滚动到顶部，!isPulling保证只记录一次起点
                    isPulling = true;
                    downY = (int) ev.getY();
                    Log.i("ElasticScrollView", "在down时候记录当前位置‘");
                }
                break;
            }
            //松开事件  
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // On release or cancel, PULL (not pulled far enough) hides the header again. FLIP
                // starts a refresh and notifies the listener. Releases during REFRESHING are
                // ignored, so a refresh cannot be triggered twice.
                if (headState != REFRESHING && headState != LOADING) {
                    if (headState == PULL) {
                        headState = DONE;
                        updateHeaderState();
                        Log.i("ElasticScrollView", "由下拉刷新状态，到done状态");
                    }
                    if (headState == FLIP) {
                        headState = REFRESHING;
                        updateHeaderState();
                        notifyRefresh();
                        Log.i("ElasticScrollView", "由松开刷新状态，到done状态");
                    }
                }
                isPulling = false;
                arrowNeedsRotate = false;
                break;
            }

                //滑动事件
            case MotionEvent.ACTION_MOVE: {
                    int moveY = (int) ev.getY();//手指滑动所到的位置
                    // A drag that began lower down can still start a pull once the content scrolls
                    // back to the top, taking the current finger position as its start.
                    if (!isPulling && getScrollY() == 0) {
                        Log.i("ElasticScrollView", "在move时候记录下位置");
                        isPulling = true;
                        downY = moveY;
                    }
                    //不在刷新或加载中时处理下拉
                    if (headState != REFRESHING && isPulling &&headState != LOADING) {
                        //由松开刷新状态，转变到下拉刷新或done状态
                        if (headState == FLIP) {
                            hasMoved = true;
                            // The drag distance is divided by 3 (integer division), so the finger
                            // travels three times as far as the header. With headHeight 60, a drag
                            // of 150 gives 50, which is below 60, so the state falls back to PULL;
                            // a drag of 0 or less hides the header.
                            if ((moveY - downY) / 3 < headHeight && (moveY - downY) > 0) {
                                headState = PULL;
                                updateHeaderState();
                                Log.i("ElasticScrollView", "由松开刷新状态转变到下拉刷新状态");
                            }
                            //由松开刷新状态，转变到done状态
                            else if ((moveY - downY) <= 0) {
                                headState = DONE;
                                updateHeaderState();
                                Log.i("ElasticScrollView", "由松开刷新状态转变到done状态");
                            }
                        }
                        //由done或者下拉刷新状态，转变到松开刷新
                        if (headState == PULL) {
                            hasMoved = true;
                            //下拉距离足够
                            if ((moveY - downY) / 3 >= headHeight) {
                                headState = FLIP;
                                arrowNeedsRotate = true;
                                updateHeaderState();
                                Log.i("ElasticScrollView", "由done或者下拉刷新状态转变到松开刷新");
                            }
                            //上推
                            else if (moveY- downY <= 0) {
                                headState = DONE;
                                updateHeaderState();
                                Log.i("ElasticScrollView", "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }
                        //上推后又下拉
                        if (headState == DONE) {
                            // Entering PULL from DONE leaves hasMoved false, so this first move
                            // still reaches ScrollView; later moves while in PULL or FLIP are
                            // consumed.
                            if (moveY - downY > 0) {
                                headState = PULL;
                                updateHeaderState();
                            }
                        }
                        //更新头部的高度
                        if (headState == PULL) {
                            // Reveals the header in proportion to the drag: with headHeight 60 and
                            // a drag of 90, the padding is -60 + 30 = -30, so half of the header
                            // shows.
                            headLayout.setPadding(0, -1 * headHeight + (moveY - downY) / 3, 0, 0);
                        }
                        //松开刷新
                        if (headState == FLIP) {
                            // The same formula as in PULL, but here it gives 0 or more, so the
                            // header is fully shown and pushed further down as the drag grows.
                            headLayout.setPadding(0, (moveY - downY) / 3 - headHeight , 0, 0);
                        }
                        
                        // Consuming the move keeps ScrollView from scrolling while the header is
                        // being pulled; resetting the flag lets the next move be judged afresh.
                        if(hasMoved) {
                            hasMoved = false;  
                            return ret;
                        }                      
                    }              
                    break;
                }
            }
		}
        
    // Events not consumed above, and all events while refreshing is off, get the normal ScrollView
    // handling.
    ret = super.onTouchEvent(ev);

    return ret;
}
/**
 * “估计”headView的width以及height
 * @param child
 */
private void measureHeader(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();//子View的布局参数
    if (p == null) {
        p = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
    }
    //父布局的测量规格与padding均取0
    int childWidthSpec=ViewGroup.getChildMeasureSpec(0, 0, p.width);//获取子类宽度
    int hight = p.height;//子类高度
    int childHeightSpec=0;
    if (hight > 0 ) {
        childHeightSpec = MeasureSpec.makeMeasureSpec(hight, MeasureSpec.EXACTLY);//高度固定时按精确值测量
        //MeasureSpec表示了一个详细的size （32位int值其中高2位为模式，低30位为size）
    } else {
        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);//否则不限制高度
    }
    // After this call, getMeasuredHeight and getMeasuredWidth hold the sizes that initView reads.
    child.measure(childWidthSpec, childHeightSpec);//最终自行测量
}
	
	
	/**
     * 根据当前状态与刷新头部所处状态，进行状态切换，注意与onTouchEvent()配合协作
     */
    private void updateHeaderState() {
        // FLIP and PULL leave the padding to onTouchEvent, which sets it from the drag; REFRESHING
        // and DONE set the padding here.
        switch (headState) {
            //--------------松开刷新状态-------------  
            case FLIP:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
                tipsText.setText("松开刷新");
                Log.i("ElasticScrollView", "当前状态，松开刷新");
                break;

            //--------------由释放刷新状态变为下拉刷新状态-------------  
            case PULL:
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // True only after the header has been in FLIP, so the arrow turns back when a pull
                // is reduced, not on the first pull.
                if (arrowNeedsRotate) {
                    arrowNeedsRotate = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipDownAnimation);//往相反方向设置
                    tipsText.setText("下拉刷新");
                } else {
                    tipsText.setText("下拉刷新");
                }
                Log.i("ElasticScrollView", "当前状态，下拉刷新");
                break;

            case REFRESHING:
                // Zero padding holds the header fully open for the whole refresh, whatever
                // position the finger left it in.
                headLayout.setPadding(0, 0, 0, 0);//正在刷新时完整显示头布局
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText("正在刷新...");
                lastUpdatedText.setVisibility(View.VISIBLE);
                Log.i("ElasticScrollView", "当前状态,正在刷新...");
                break;

            case DONE:
                arrowNeedsRotate = false;
                headLayout.setPadding(0, -1 * headHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                // Clearing the animation and resetting the image keeps a FLIP rotation, which
                // setFillAfter holds, from carrying over to the next pull.
                arrowImage.setImageResource(R.drawable.v2_plan_icon_down);
                tipsText.setText("下拉刷新");
                lastUpdatedText.setVisibility(View.VISIBLE);
                Log.i("ElasticScrollView", "当前状态，done");
                break;
        }
    }
	
	/**
     * 通知监听接口OnRefreshListener进行刷新
     */
    private void notifyRefresh() {
    	// With a null listener nothing is called, but the header still stays in REFRESHING until
    	// onRefreshComplete.
    	if (refreshListener != null) {
            refreshListener.refresh();
        }

    }
	
	  /**  
     * 为外部提供的方法，用于设置是否需要下拉刷新功能，不使用该方法，则ElasticScrollView无下拉刷新功能  
     * @param listener  
     */  
    public void setonRefreshListener(OnRefreshListener listener) {
        // Any call turns pulling on, even with a null listener, and no call here turns it off
        // again.
        refreshListener = listener;
        refreshEnabled = true;

    }
     
    
    
    /**
     * Checked alongside REFRESHING in onTouchEvent to block pulls and releases; updateHeaderState
     * has no case for it.
     */
    private static final int LOADING = 4;//加载中状态
    /**
     * 刷新完毕，更新最近刷新时间并恢复头部状态
     */
    public void onRefreshComplete() {
        // Must be called after each refresh; otherwise headState stays REFRESHING and every later
        // pull and release is ignored.
        headState = DONE;
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
        invalidate();
        // Returns to the top so the hidden header lines up and the next pull can begin at scroll
        // position 0.
        scrollTo(0, 0);

    }
  
    
    
    
	 /**  
     * 为外部提供的方法，用于增加需要下拉刷新，ElasticScrollView中添加的内容  
     * @param childView  
     */  
    public void addChildView(View childView) {  
        // Appends below the header and below any views added earlier, in the order of the calls.
        contentLayout.addView(childView);  
    }  

	
}

/*
 * Shows a three-page swipeable image guide with a dot indicator, a confirm button that appears on
 * the last page, and a skip label that counts down. Every way out (the button, the skip label, a
 * left swipe on the last page, or the countdown running out) goes through finishSelf. finishSelf
 * stores the GUIDE flag, opens LoginActivity and finishes. The hasFinished field is the state
 * these paths share, so the exit runs once even when several of them fire.
 */
package com.dramenia.client.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dramenia.base.config.setBoolean
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.ui.adapter.GuideAdapter
import com.dramenia.client.util.toActivity
import com.dramenia.client.utils.DensityUtils
import com.sxu.shadowdrawable.b_2
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GuideActivity : BaseAutoSizeActivity() {
    private var startX = 0f
    private var startY =0f
    /**
     * Set on the first finishSelf call; later calls do nothing, so the countdown ending after a
     * click does not open LoginActivity a second time.
     */
    private var hasFinished = false
    private val pageViews = ArrayList<View>()
    /**
     * The touch handler finds the last page from this list's size. The indicator clicks and
     * onPageSelected handle only positions 0 to 2, so changing the page count means updating them
     * as well.
     */
    private val guideImages = listOf(R.mipmap.guide_1,R.mipmap.guide_2,R.mipmap.guide_3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
        setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)


        // Inflates one page per image in list order, so each page index equals its image's index
        // in guideImages.
        for(imageRes in guideImages){
            val view = LayoutInflater.from(this).inflate(R.layout.item_guide,null)
            val imageView = view.findViewById<ImageView>(R.id.iv_guideitem)
            imageView.setImageResource(imageRes)
            pageViews.add(view)
        }
        val adapter = GuideAdapter()
        adapter.setData(pageViews)
        vp_guide.adapter = adapter
        vp_guide.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The selected page's dot gets guide_indicator_bg and the other two get
            // guide_indicator_bg1; for example, position 1 lights only iv_indicator2.
            override fun onPageSelected(position: Int) {
                if(position == 0){
                    iv_indicator1.setImageResource(R.drawable.guide_indicator_bg)
                    iv_indicator2.setImageResource(R.drawable.guide_indicator_bg1)
                    iv_indicator3.setImageResource(R.drawable.guide_indicator_bg1)
                } else if(position == 1){
                    iv_indicator1.setImageResource(R.drawable.guide_indicator_bg1)
                    iv_indicator2.setImageResource(R.drawable.guide_indicator_bg)
                    iv_indicator3.setImageResource(R.drawable.guide_indicator_bg1)
                }
                else if(position == 2){
                    iv_indicator1.setImageResource(R.drawable.guide_indicator_bg1)
                    iv_indicator2.setImageResource(R.drawable.guide_indicator_bg1)
                    iv_indicator3.setImageResource(R.drawable.guide_indicator_bg)
                    // The visibility check makes the reveal and the entry animation run only the
                    // first time page 2 is selected; coming back to it later leaves the button as
                    // it is.
                    if(ab_sure.visibility!= View.VISIBLE){
                        ab_sure.visibility = View.VISIBLE
                        val anim =
                            AnimationUtils.loadAnimation(
                                this@GuideActivity,
                                R.anim.guide_inmain
                            )
                        anim.interpolator = LinearInterpolator()
                        ab_sure.startAnimation(anim)
                        ab_sure_bg.visibility = View.VISIBLE
                        b_2.a(
                            ab_sure_bg,
                            Color.parseColor("#FFFD653C"),
                            DensityUtils.dp2px(this@GuideActivity,35f),
                            Color.parseColor("#52FD653C"),
                            DensityUtils.dp2px(this@GuideActivity,8f),
                            0,
                            3
                        )
                    }
                }
            }

        })
        vp_guide.setOnTouchListener(object :View.OnTouchListener{
            // Compares the x of the down event with the x of the up event; on the last page, down
            // at 300 and up at 120 gives -180, which is negative, so the guide closes. Returning
            // false leaves the event unconsumed, so the ViewPager still handles its own scrolling.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY=event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        val endX = event.x
                        // swiping left on the last page leaves the guide
                        if(vp_guide.currentItem == guideImages.size -1 && (endX-startX) <0) {
                            finishSelf()
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
                        }
                    }

                }
                return false
            }

        })
        ab_sure.setOnClickListener { finishSelf() }
        iv_indicator1.setOnClickListener { vp_guide.setCurrentItem(0,true) }
        iv_indicator2.setOnClickListener { vp_guide.setCurrentItem(1,true) }
        iv_indicator3.setOnClickListener { vp_guide.setCurrentItem(2,true) }
        tv_ignore.setOnClickListener {
              finishSelf()
        }
        // skip countdown, leaves the guide when it runs out
        launch {
            // Steps once a second: 4s after the first second, down to 1s after the fourth, then
            // the plain label and the exit after five seconds in total.
            delay(1000)
            tv_ignore.text = "跳过 4s"
            delay(1000)
            tv_ignore.text = "跳过 3s"
            delay(1000)
            tv_ignore.text = "跳过 2s"
            delay(1000)
            tv_ignore.text = "跳过 1s"
            delay(1000)
            tv_ignore.text = "跳过"
            finishSelf()
        }
    }
    private fun finishSelf(){
        if(!hasFinished){
            hasFinished = true
            // Saved before navigating, so the GUIDE flag is stored whichever path leaves the
            // guide.
            setBoolean("GUIDE",true)
            toActivity(this@GuideActivity,LoginActivity::class.java)
            finish()
        }
    }

}

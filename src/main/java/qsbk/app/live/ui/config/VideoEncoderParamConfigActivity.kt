/*
 * Lets the user pick a scene, quality, resolution, bitrate and minimum bitrate from spinners and
 * save them as video encoder settings through VideoEncoderParams, plus a test speed level kept in
 * AppSettings. Each spinner listener records the chosen position. Scene and quality changes clear
 * the resolution and bitrate fields, and onChanged then refills every cleared field from the
 * stored or default parameters for the current scene and quality. initData must build the item
 * lists and attach the adapters before any selection is handled, and onSave turns the current
 * positions back into labels and numbers.
 */
package qsbk.app.live.ui.config

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker

import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.R
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode

@Route(path = "/live/video/encoder/param/config")
class VideoEncoderParamConfigActivity : BaseActivity() {
    /**
     * Index into mSceneItems, used directly as the VideoEncMode ordinal, so the scene labels must
     * stay in the enum's declaration order.
     */
    private var mScene = 0
    private var mSpinnerScene: Spinner? = null
    private var mSpinnerQuality: Spinner? = null
    private var mSpinnerResolution: Spinner? = null
    private var mSpinnerBitrate: Spinner? = null
    private var mSpinnerMinBitrate: Spinner? = null
    private var mSpinnerSpeed: Spinner? = null
    /**
     * Spinner positions for the remaining fields; -1 marks a field as unset, so the first reported
     * selection counts as a change and onChanged knows which fields to fill in.
     */
    private var mQuality = -1
    private var mResolution = -1
    private var mBitrate = -1
    private var mMinBitrate = -1
    // The stored speed result is twice the selected spinner position
    private var mSpeedResult = AppSettings.debugSpeedResult / 2
    private val mQualityItems: MutableList<String> = ArrayList()
    private val mSceneItems: MutableList<String> = ArrayList()
    private val mResolutionItems: MutableList<String> = ArrayList()
    private val mBitrateItems: MutableList<String> = ArrayList()
    /**
     * Labels for the speed spinner, whose positions 0 to 3 become stored results 0, 2, 4 and 6.
     */
    private val speedTestItems = arrayListOf("无", "好", "一般", "差")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent window background, so whatever lies behind the activity shows around the
        // layout.
        window.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_encoder_param_config
    }

    override fun initData() {
        mSceneItems.add("直播")
        mSceneItems.add("直播连麦")
        mSceneItems.add("直播PK")
        mSceneItems.add("视频聊天")
        mSpinnerScene = findViewById(R.id.spinner_scene)
        setSpinnerData(mSpinnerScene, mSceneItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                // Only a real change of scene clears the other fields, so reselecting the same
                // scene keeps the user's edits.
                if (mScene != position) {
                    mScene = position
                    reset()
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        mQualityItems.add("高清")
        mQualityItems.add("标清")
        mSpinnerQuality = findViewById(R.id.spinner_quality)
        setSpinnerData(mSpinnerQuality, mQualityItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                // A new quality also clears resolution and both bitrates, since their defaults
                // depend on it.
                if (mQuality != position) {
                    mQuality = position
                    reset()
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        mResolutionItems.add("270P")
        mResolutionItems.add("360P")
        mResolutionItems.add("540P")
        mResolutionItems.add("720P")
        mResolutionItems.add("1080P")
        mSpinnerResolution = findViewById(R.id.spinner_resolution)
        setSpinnerData(mSpinnerResolution, mResolutionItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                // Resolution and bitrate changes only record the position; with those fields set,
                // onChanged has nothing to refill.
                if (mResolution != position) {
                    mResolution = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        // Bitrate labels from 100 to 3000 in steps of 100, 30 entries shared by both bitrate
        // spinners; position p stands for (p + 1) * 100.
        var i = 100
        while (i <= 3000) {
            mBitrateItems.add(i.toString())
            i += 100
        }
        mSpinnerBitrate = findViewById(R.id.spinner_bitrate)
        setSpinnerData(mSpinnerBitrate, mBitrateItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                if (mBitrate != position) {
                    mBitrate = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        mSpinnerMinBitrate = findViewById(R.id.spinner_min_bitrate)
        setSpinnerData(mSpinnerMinBitrate, mBitrateItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                if (mMinBitrate != position) {
                    mMinBitrate = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        mSpinnerSpeed = this.findViewById(R.id.spinner_test_speed)
        setSpinnerData(mSpinnerSpeed, speedTestItems, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemSelected(parent, view, position, id)
                // Writes through to AppSettings at once, unlike the encoder fields, which are
                // stored only by onSave.
                mSpeedResult = position * 2
                AppSettings.debugSpeedResult = mSpeedResult
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        // mSpeedResult still holds the halved stored value here, so it serves as a spinner
        // position; a stored 4 restores position 2.
        mSpinnerSpeed?.setSelection(mSpeedResult)
    }

    private fun getSpinnerText(spinner: Spinner?, position: Int): String {
        // Reads the label at a stored position from the spinner's adapter; the spinner must be
        // non-null and the position within its items.
        return spinner!!.adapter.getItem(position) as String
    }

    private fun onChanged() {
        // Quality defaults from AppSettings.livePushHq: true selects position 0 (high quality),
        // false selects position 1.
        if (mQuality < 0) {
            mQuality = if (AppSettings.livePushHq) 0 else 1
            mSpinnerQuality?.setSelection(mQuality)
        }
        // Refills from the stored or default parameters for this scene and quality. If the scene
        // maps to LIVE with hq and nothing is stored, the values 112, 1800 and 500 map to "720P"
        // at position 3, bitrate position 17 and minimum bitrate position 4.
        if (mResolution < 0 || mBitrate < 0) {
            val hq = mQuality == 0
            val encoderMode = VideoEncMode.values()[mScene]
            val videoEncoderParam = VideoEncoderParams.getVideoEncoderParam(hq, encoderMode)
            val resolution = VideoEncoderParams.getVideoResolution(videoEncoderParam[0])
            // indexOf gives -1 for a value missing from the items, such as a bitrate that is not a
            // multiple of 100, which leaves that field unset.
            mResolution = mResolutionItems.indexOf(resolution)
            mSpinnerResolution?.setSelection(mResolution)
            mBitrate = mBitrateItems.indexOf(videoEncoderParam[1].toString())
            mSpinnerBitrate?.setSelection(mBitrate)
            mMinBitrate = mBitrateItems.indexOf(videoEncoderParam[2].toString())
            mSpinnerMinBitrate?.setSelection(mMinBitrate)
        }
    }

    private fun onSave() {
        // All positions must be set; labels are read back from the adapters, then the resolution
        // label becomes its code and the bitrate labels become Int.
        val scene = getSpinnerText(mSpinnerScene, mScene)
        val quality = getSpinnerText(mSpinnerQuality, mQuality)
        val resolution = getSpinnerText(mSpinnerResolution, mResolution)
        val bitrate = getSpinnerText(mSpinnerBitrate, mBitrate)
        val minBitrate = getSpinnerText(mSpinnerMinBitrate, mMinBitrate)
        ToastUtils.Long("已保存「$scene-$quality-$resolution-$bitrate-$minBitrate」")
        val hq = mQuality == 0
        val mode = VideoEncMode.values()[mScene]
        // Saved under the same scene and quality key that getVideoEncoderParam reads, so the next
        // load of this screen shows these values.
        VideoEncoderParams.saveVideoEncoderParam(hq, mode, VideoEncoderParams.getResolution(resolution), bitrate.toInt(), minBitrate.toInt())
    }

    private fun reset() {
        // Marks the dependent fields unset so the next onChanged reloads them from
        // VideoEncoderParams.
        mResolution = -1
        mBitrate = -1
        mMinBitrate = -1
    }

    override fun initView() {
        setUp()
        setTitle(getString(R.string.network_config_modify_video_encoder_param))
        // Encoder values are saved only from this button; spinner changes alone store nothing but
        // the speed level.
        findViewById<View>(R.id.tv_submit)?.setOnClickListener { onSave() }
    }

    private fun setSpinnerData(spinner: Spinner?, data: List<String>, listener: AdapterView.OnItemSelectedListener?) {
        // The spinner must be non-null; each call installs a new adapter and replaces any earlier
        // listener.
        val dataAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_item, data)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinner!!.adapter = dataAdapter
        spinner.onItemSelectedListener = listener
    }
}

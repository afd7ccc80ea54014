/*
 * Dialog for choosing the audio channel in a meeting with language interpretation. The list shows
 * original audio first and then each language from the InterpretationMgr. Tapping a row records
 * selectedIndex and shows or hides the mute-original-audio option, and Done writes the choice
 * back. onCreateView builds the list and finds the active language, and onStart replays that
 * choice through performItemClick so the checkmarks and option visibility match. Each step fetches
 * the InterpretationMgr again from ConfMgr and skips its work when it is null.
 */
package max;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysadex.cp.Columbus.R;
import com.zipow.videobox.SimpleActivity;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.InterpretationMgr;

import java.util.ArrayList;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMCheckedTextView;

public class InterpretationDialog extends ZMDialogFragment implements View.OnClickListener {
    /**
     * Language ids from the manager; list row i+1 shows availableLanguages[i], because row 0 is
     * original audio.
     */
    public int[] availableLanguages;
    public CheckableItemAdapter<SelectableMenuItem> adapter;
    public View doneButton;
    public View backButton;
    /**
     * List position of the current choice, where 0 means original audio.
     */
    public int selectedIndex;
    public View muteOriginalAudioOption;
    public ZMCheckedTextView muteOriginalAudioCheck;
    public ListView languageList;

    /**
     * Opens the dialog through SimpleActivity only when an activity is given and ConfUtils reports
     * interpretation enabled; the argument bundle is empty.
     */
    public static void show(@Nullable ZMActivity activity) {
        if (activity != null) {
            ConfMgr zoomVideoSDKConfMgr = ConfMgr.getInstance();
            InterpretationMgr interpreteMgrObj = zoomVideoSDKConfMgr.getInterpretationObj();

            if (ConfUtils.isInterpretationEnabled(interpreteMgrObj)) {
                Bundle args = new Bundle();
                SimpleActivity.O0(
                        activity, InterpretationDialog.class.getName(),
                        args, 0, false, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes without applying the selected row.
        if (v == backButton) {
            finishFragment(false);
        } else if (v == this.muteOriginalAudioOption) {
            ConfMgr zoomVideoSDKConfMgr = ConfMgr.getInstance();
            InterpretationMgr interpreteMgrObj = zoomVideoSDKConfMgr.getInterpretationObj();

            if (interpreteMgrObj != null) {
                // This toggles the channel: the checkbox shows the channel as disabled, so passing
                // its current state as the enable flag flips it, and the box is then reset from
                // the manager. Example: box checked (channel off) leads to enable(true), then the
                // box becomes unchecked.
                interpreteMgrObj.setOriginalAudioChannelEnable(this.muteOriginalAudioCheck.isChecked());
                this.muteOriginalAudioCheck.setChecked(!interpreteMgrObj.isOriginalAudioChannelEnabled());
            }
        } else if (v == this.doneButton) {
            ConfMgr zoomVideoSDKConfMgr = ConfMgr.getInstance();
            InterpretationMgr interpreteMgrObj = zoomVideoSDKConfMgr.getInterpretationObj();

            if (interpreteMgrObj != null) {
                // Row 0 maps to -1 for original audio, and row n maps to availableLanguages[n-1].
                // Example: selectedIndex 2 sends availableLanguages[1].
                interpreteMgrObj.setParticipantActiveLan(this.selectedIndex == 0 ? -1 : this.availableLanguages[this.selectedIndex - 1]);
            }

            this.finishFragment(false);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps selectedIndex and the language array across configuration
        // changes.
        this.setRetainInstance(true);
        this.setCancelable(true);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_language_interpretation, null);
        this.languageList = view.findViewById(R.id.show_languages);
        this.backButton = view.findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.doneButton = view.findViewById(R.id.btnDone);
        this.doneButton.setOnClickListener(this);
        this.muteOriginalAudioOption = view.findViewById(R.id.optionMuteOriginalAudio);
        this.muteOriginalAudioCheck = view.findViewById(R.id.chkMuteOriginalAudio);
        this.muteOriginalAudioOption.setOnClickListener(this);
        // The adapter gets a selection drawable and an accessibility string used for the selected
        // row.
        this.adapter = new CheckableItemAdapter<>(this.getActivity(), R.drawable.zm_group_type_select, getString(R.string.zm_accessibility_icon_item_selected_19247));
        this.languageList.setAdapter(this.adapter);
        this.languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped row as selected and records its position, so at most one
                // row is ever checked.
                for (int i = 0; i < InterpretationDialog.this.adapter.getCount(); ++i) {
                    ((SelectableMenuItem) parent.getItemAtPosition(i)).setSelected(i == position);
                    if (i == position) {
                        InterpretationDialog.this.selectedIndex = position;
                    }
                }

                // The mute option applies only to interpretation languages, so it is hidden for
                // original audio and otherwise refreshed from the manager before it is shown.
                if (InterpretationDialog.this.selectedIndex == 0) {
                    InterpretationDialog.this.muteOriginalAudioOption.setVisibility(View.GONE);
                } else {
                    ConfMgr zoomVideoSDKConfMgr = ConfMgr.getInstance();
                    InterpretationMgr interpreteMgrObj = zoomVideoSDKConfMgr.getInterpretationObj();
                    if (interpreteMgrObj != null) {
                        InterpretationDialog.this.muteOriginalAudioCheck.setChecked(!interpreteMgrObj.isOriginalAudioChannelEnabled());
                    }
                    InterpretationDialog.this.muteOriginalAudioOption.setVisibility(View.VISIBLE);
                }
                // Redraws the rows after their selection flags changed.
                InterpretationDialog.this.adapter.notifyDataSetChanged();
            }
        });
        // Clicks on the root view reach onClick but match no branch, so they are consumed without
        // effect.
        view.setOnClickListener(this);
        ConfMgr zoomVideoSDKConfMgr = ConfMgr.getInstance();
        InterpretationMgr interpreteMgrObj = zoomVideoSDKConfMgr.getInterpretationObj();
        // Defaults to original audio; checkLan stays -1 without a manager, and -1 never equals a
        // language id because the ids are used as array indexes below.
        this.selectedIndex = 0;
        int checkLan = -1;
        if (interpreteMgrObj != null) {
            checkLan = interpreteMgrObj.getParticipantActiveLan();
            this.muteOriginalAudioCheck.setChecked(!interpreteMgrObj.isOriginalAudioChannelEnabled());
        }

        ArrayList<SelectableMenuItem> items = new ArrayList<>();
        // Row 0 is always the original-audio entry, so languages start at row 1.
        items.add(new SelectableMenuItem(getResources().getString(R.string.zm_language_interpretation_original_audio_103374), null));
        if (interpreteMgrObj != null) {
            this.availableLanguages = interpreteMgrObj.getAvailableInterpreteLansList();
            if (this.availableLanguages != null) {
                for (int i = 0; i < this.availableLanguages.length; ++i) {
                    int languageId = this.availableLanguages[i];
                    if (checkLan == languageId) {
                        // Offset by one for the original-audio row. Example: an active language
                        // equal to availableLanguages[2] gives selectedIndex 3.
                        this.selectedIndex = i + 1;
                    }

                    // The language id indexes LAN_NAME_IDS to get the string resource for its
                    // display name.
                    items.add(new SelectableMenuItem(getResources().getString(InterpretationMgr.LAN_NAME_IDS[languageId]), null));
                }
            }
        }

        this.adapter.setItems(items);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Simulates a tap on the chosen row so the listener applies the selection flags and the
        // mute option visibility; the null view is acceptable because the listener reads items
        // through parent.
        this.languageList.performItemClick(null, this.selectedIndex, 0);
    }
}

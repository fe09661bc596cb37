/*
 * Drives a two-page phrases screen inside one content container: one page lists phrase groups and
 * the other lists the phrases of the opened group. The pages are swapped by removing and adding
 * the two inflated views. onCreateView must run first, since it fetches the model from the
 * controller and builds both pages. Tapping a group only tells the controller which group is open;
 * onPhrasesLoaded then shows the phrase page, updatePhrasesList refreshes whichever page listType
 * names, and onBackPressed returns to the group page. Cover pack choices come back through
 * onCoverPackSelect, which relabels the cover pack button for the group being shown.
 */
package earth.rasull.forestgrass.affirmator.core.view.phrases;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.selector.ICoverPackSelectorListener;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

import java.util.ArrayList;

public class AffirmatorPhrasesDriver implements ICoverPackSelectorListener {

    /**
     * Possible values of listType; the checks below compare them by reference, so listType must
     * only be assigned these constants.
     */
    private static final String LIST_TYPE_GROUP = "LIST_TYPE_GROUP";
    private static final String LIST_TYPE_ITEMS = "LIST_TYPE_ITEMS";

    private View rootView;
    private LinearLayout contentLayout;

    private IAffirmatorModel model;

    private View phrasesGroupsView,
            phrasesView;

    private ListView phraseListView;

    private TextView setCoverPackButton;

    private PhrasesGroup currentGroup;

    private String listType = LIST_TYPE_GROUP;
    /**
     * Cover pack id of the opened group, with 0 meaning none; it is sent to the selector as the
     * current choice and updated by onCoverPackSelect.
     */
    private int selectedCoverPackId = 0;

    /**
     * Group id to open on the next updatePhrasesList call; a value above 0 is used once and then
     * cleared, and 0 means nothing is pending.
     */
    public static int openGroupIdOnStart = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        model = AffirmatorController.instance().model();

        rootView = inflater.inflate(R.layout.phrases_root_layout, container, false);

        AnalyticsHelper.registerPage("Группы фраз");

        contentLayout = rootView.findViewById(R.id.content);

        // Only the group page is attached at first; the phrase page is inflated now but stays
        // detached until onPhrasesLoaded adds it.
        phrasesGroupsView = inflater.inflate(R.layout.phrases_groups_layout, contentLayout, false);
        contentLayout.addView(phrasesGroupsView);

        phrasesView = inflater.inflate(R.layout.phrases_layout, contentLayout, false);
        phraseListView = phrasesView.findViewById(R.id.listView);
        phraseListView.setLongClickable(false);

        phraseListView.setItemsCanFocus(false);

        View buttonAddMyPhrase = phrasesView.findViewById(R.id.buttonAddMyPhrase);
        buttonAddMyPhrase.setOnClickListener(onButtonAddMyPhraseListener);

        setCoverPackButton = phrasesView.findViewById(R.id.setCoverPackButton);
        // Kept hidden until fillPhrasesList sets its Integer tag, so a click never reads a missing
        // tag.
        setCoverPackButton.setVisibility(View.GONE);
        setCoverPackButton.setOnClickListener(onSetCoverPackButtonClick);

        return rootView;
    }

    View.OnClickListener onSetCoverPackButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the opened group id, boxed from the int cast in fillPhrasesList.
            showSetCoverPackSelector((Integer)view.getTag());
        }
    };

    private void showSetCoverPackSelector(int groupId){
        AffirmatorController.instance().showCoverPackSelector(groupId, selectedCoverPackId, this);
    }

    private void goToPagePhrasesGroup(){
        listType = LIST_TYPE_GROUP;

        contentLayout.removeAllViews();
        contentLayout.addView(phrasesGroupsView);

        fillPhrasesGroupsList();
    }

    View.OnClickListener onButtonAddMyPhraseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AffirmatorController.instance().showAddMyPhraseDialog();
        }
    };

    View.OnClickListener onButtonFlipPhrases = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AffirmatorController.instance().showFlipSelectedPhrases();
        }
    };

    /**
     * Rebuilds the group list from model.getGroups() with a fresh adapter and rewires the flip
     * button on each call; returns false only when onCreateView has not yet built the group page.
     */
    private boolean fillPhrasesGroupsList(){
        if(phrasesGroupsView == null) return false;

        ListView listView = phrasesGroupsView.findViewById(R.id.listView);
        listView.setLongClickable(false);
        listView.setOnItemClickListener(onPhrasesGroupItemClicked);

        ArrayList<PhrasesGroup> groups = model.getGroups();

        GroupPhrasesListAdapter adapter = new GroupPhrasesListAdapter(phrasesGroupsView.getContext(), groups);
        listView.setAdapter(adapter);

        TextView flipButton = phrasesGroupsView.findViewById(R.id.flipSelectedPhrases);
        TextViewUtil.setUnderline(flipButton);
        flipButton.setOnClickListener(onButtonFlipPhrases);

        return true;
    }

    AdapterView.OnItemClickListener onPhrasesGroupItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Only records the tapped row's adapter id with the controller; the switch to the
            // phrase page happens in onPhrasesLoaded, not here.
            AffirmatorController.instance().setOpenedGroupId(id);
        }
    };

    /**
     * Clears the container so the group page is detached, fills the phrase list, then attaches the
     * phrase page; listType is set last, once the page is in place.
     */
    public void onPhrasesLoaded(){
        contentLayout.removeAllViews();

        phraseListView = phrasesView.findViewById(R.id.listView);
        phraseListView.setItemsCanFocus(false);
        // The list keeps its own checked state in this mode, so fillPhrasesList copies each
        // phrase's selection into it.
        phraseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        fillPhrasesList();

        contentLayout.addView(phrasesView);

        listType = LIST_TYPE_ITEMS;
    }

    /**
     * Builds the phrase page for the group the model reports as opened: its list, title, add
     * button and cover pack button. Returns false if the list view is not built yet; getGroupById
     * must find the group, since its name and cover pack id are read without a check.
     */
    private boolean fillPhrasesList(){
        if(phraseListView == null) return false;

        Context context = phrasesView.getContext();

        long groupId = model.getOpenedGroupId();
        currentGroup = model.getGroupById(groupId);

        ArrayList<Phrase> list = model.getPhrasesFromGroup(groupId);

        PhrasesListAdapter adapter = new PhrasesListAdapter(context, list);
        phraseListView.setAdapter(adapter);

        //Set checked when list loaded.
        int count = list.size();
        for(int i = 0; i < count; i++){
            phraseListView.setItemChecked(i, list.get(i).getSelected());
        }

        View buttonAddMyPhrase = phrasesView.findViewById(R.id.buttonAddMyPhrase);
        // The add-my-phrase button shows only for group id 10000 and is hidden for every other
        // group.
        int visibility = groupId == 10000 ? View.VISIBLE : View.GONE;
        buttonAddMyPhrase.setVisibility(visibility);

        TextView groupsTitle = phrasesView.findViewById(R.id.phrasesGroupsTitle);
        groupsTitle.setText(currentGroup.getName());

        selectedCoverPackId = currentGroup.getCoverPackId();

        setCoverPackSelectorView(selectedCoverPackId);

        // Stored as an int, so group 7 gives the Integer tag 7, which onSetCoverPackButtonClick
        // unboxes for the selector.
        setCoverPackButton.setTag((int)groupId);
        TextViewUtil.setUnderline(setCoverPackButton);

        setCoverPackButton.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * A coverPackId of 0 shows the prompt to set a cover pack; any other id shows the cover pack
     * label, a colon and that pack's title from the model. Does nothing before onCreateView
     * creates the button.
     */
    private void setCoverPackSelectorView(int coverPackId){
        if(setCoverPackButton != null){
            Context context = setCoverPackButton.getContext();

            if(coverPackId != 0){
                CoverPack coverPack = model.getCoverPackById(coverPackId);
                setCoverPackButton.setText(context.getString(R.string.coverPack) + ": " + coverPack.getTitle());
            } else {
                setCoverPackButton.setText(context.getString(R.string.setCoverPackForGroup));
            }
        }
    }

    /**
     * Returns false before onCreateView. A pending openGroupIdOnStart is cleared before it goes to
     * the controller, so that group is opened only once and no list is refilled on that call;
     * otherwise the page named by listType is rebuilt.
     */
    public boolean updatePhrasesList(){
        if(contentLayout == null) return false;

        if(openGroupIdOnStart > 0){
            int groupId = openGroupIdOnStart;
            openGroupIdOnStart = 0;
            AffirmatorController.instance().setOpenedGroupId(groupId);
            return true;
        }

        if(listType == LIST_TYPE_ITEMS){
            return fillPhrasesList();
        } else {
            return fillPhrasesGroupsList();
        }
    }

    /**
     * Returns true when it handled back by leaving the phrase page for the group page; on the
     * group page it returns false so the caller handles back itself.
     */
    public boolean onBackPressed(){
        if(listType == LIST_TYPE_ITEMS){
            goToPagePhrasesGroup();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCoverPackSelect(int groupId, int coverPackId) {
        //change cover pack selector name
        if(listType == LIST_TYPE_ITEMS && currentGroup != null && currentGroup.getId() == groupId){
            selectedCoverPackId = coverPackId;
            setCoverPackSelectorView(selectedCoverPackId);
        }
    }
}

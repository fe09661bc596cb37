/*
 * Adapter that turns a list of phrases into checkable rows, with edit and remove buttons only on
 * phrases whose id is at least 100000. Each row keeps its position or phrase id as a string tag,
 * which the click listeners parse back to find the phrase. Toggling a row updates the row view,
 * the Phrase object, the controller and the enclosing ListView's checked state together.
 */
package earth.rasull.forestgrass.affirmator.core.view.phrases;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;

import java.util.ArrayList;

public class PhrasesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Phrase> list;

    public PhrasesListAdapter(Context context, ArrayList<Phrase> list){
        super();

        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Item ids are phrase ids, which hasStableIds declares stay tied to the same phrase across
     * refreshes.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    /**
     * Reuses convertView when given, otherwise inflates the row through the context, which must be
     * an Activity for the cast. The position tag is rewritten on every bind, so a recycled row
     * always points at its current position.
     */
    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.phrase_list_item_view, parent, false);
        }

        Phrase phrase = (Phrase)getItem(position);
        long id = phrase.getId();

        CheckedTextView phraseView = convertView.findViewById(android.R.id.text1);
        phraseView.setText(phrase.getText());
        phraseView.setTag(String.valueOf(position));

        phraseView.setOnClickListener(onCheckedTextClick);
        phraseView.setChecked(phrase.getSelected());

        Button buttonEditPhrase = convertView.findViewById(R.id.buttonEditPhrase),
                buttonRemovePhrase = convertView.findViewById(R.id.buttonRemovePhrase);

        int buttonsVisibility;

        // Phrases with id 100000 or above get visible edit and remove buttons tagged with that id,
        // while lower ids hide both: id 100003 shows them, id 42 does not.
        if(id >= 100000){
            buttonsVisibility = View.VISIBLE;

            buttonEditPhrase.setOnClickListener(onButtonEditClick);
            buttonEditPhrase.setTag(String.valueOf(id));

            buttonRemovePhrase.setOnClickListener(onButtonRemoveClick);
            buttonRemovePhrase.setTag(String.valueOf(id));
        } else {
            buttonsVisibility = View.GONE;
        }

        buttonEditPhrase.setVisibility(buttonsVisibility);
        buttonRemovePhrase.setVisibility(buttonsVisibility);

        return convertView;
    }

    View.OnClickListener onButtonEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int phraseId = Integer.parseInt((String)view.getTag());
            AffirmatorController.instance().showEditMyPhraseDialog(phraseId);
        }
    };

    View.OnClickListener onButtonRemoveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int phraseId = Integer.parseInt((String)view.getTag());
            AffirmatorController.instance().removeMyPhrase(phraseId);
        }
    };

    /**
     * Flips the row's checked state and writes it to the phrase, the controller and the ListView,
     * so the list's own checked set in multiple-choice mode agrees with the row.
     */
    View.OnClickListener onCheckedTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = Integer.parseInt((String)view.getTag());
            if(position <= -1){
                return;
            }

            Phrase phrase = (Phrase)getItem(position);
            if(phrase == null){
                return;
            }

            // Narrows the long id to int by way of its decimal text; parseInt throws if the id
            // does not fit in an int.
            int id = Integer.parseInt(String.valueOf(phrase.getId()));

            CheckedTextView checkView = (CheckedTextView)view;
            Boolean nextSelected = !checkView.isChecked();

            checkView.setChecked(nextSelected);
            phrase.setSelected(nextSelected);

            AffirmatorController.instance().setPhraseSelected(id, nextSelected);

            ListView parentListView = findListView(view);
            if(parentListView != null){
                parentListView.setItemChecked(position, nextSelected);
            }
        }
    };

    /**
     * Walks up the parent chain until it reaches a ListView; returns null when there is no
     * ListView ancestor, and the click then skips the list update.
     */
    private ListView findListView(View view){
        View parentView = (View)view.getParent();
        while(parentView != null && !(parentView instanceof ListView)){
            parentView = (View)parentView.getParent();
        }

        return (ListView)parentView;
    }

}

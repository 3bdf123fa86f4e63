package com.dornevan.geoobjects;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.dal.QuatenusContainerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a folder (container) of the folder tree. The tree, the observer, the title
 * and the current folder are handed over through the static setters before the activity starts;
 * the list shows the tree flattened, each level indented. Choosing a folder tells the observer its
 * node id and closes the screen; back closes it without a choice.
 */
public class InfoGeoObjectsContainerChooser extends AppCompatActivity {

    /** Told of the chosen folder. */
    public interface IContainerChoosed {
        void onContainerChoosed(int nodeId);
    }

    private static List<QuatenusContainerType> types = new ArrayList<>();
    private static IContainerChoosed observer;
    private static String chooserTitle;
    private static int currentNodeId = -1;

    public static void setTypes(List<QuatenusContainerType> containerTypes) {
        types = containerTypes != null ? new ArrayList<>(containerTypes) : new ArrayList<QuatenusContainerType>();
    }

    public static void setObserver(IContainerChoosed containerObserver) {
        observer = containerObserver;
    }

    public static void setTitle(String title) {
        chooserTitle = title;
    }

    /** The folder shown as chosen; -1 for none. */
    public static void setCurrentNodeId(int nodeId) {
        currentNodeId = nodeId;
    }

    private final List<QuatenusContainerType> flat = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (chooserTitle != null) {
            setTitle((CharSequence) chooserTitle);
        }

        List<String> names = new ArrayList<>();
        for (QuatenusContainerType type : types) {
            flatten(type, 0, names);
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < flat.size(); i++) {
            if (flat.get(i).getNodeId() == currentNodeId) {
                list.setItemChecked(i, true);
                list.setSelection(i);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentNodeId = flat.get(position).getNodeId();
                if (observer != null) {
                    observer.onContainerChoosed(currentNodeId);
                }
                finish();
            }
        });
        setContentView(list);
    }

    private void flatten(QuatenusContainerType type, int depth, List<String> names) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            name.append("    ");
        }
        name.append(type.getName());
        flat.add(type);
        names.add(name.toString());
        if (type.getChilds() != null) {
            for (QuatenusContainerType child : type.getChilds()) {
                flatten(child, depth + 1, names);
            }
        }
    }
}

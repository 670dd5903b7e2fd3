/*
 * Lets the user pick one of the configured resolutions that is narrower than a given width. The
 * constructor filters the AppConfig2 resolution list into _items, then builds a ListView on a
 * ResolutionListAdapter over them. A tap stores that row's index in the adapter, and
 * getSelectedIndex reads it back.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotec.ishare.R;

import java.util.Vector;

import unnamed.AppConfig2;
import unnamed.ResolutionListAdapter;
import unnamed.ResolutionOption;

public class ResolutionListView extends FrameLayout {
    private Activity _context;
    public Vector<ResolutionOption> _items;

    private ResolutionListAdapter _adapter;

    public ResolutionListView(Activity context, int width) {
        super(context);
        _context = context;
        _items = getValidResolutions(width);
        addView(createView());
    }
    
    /**
     * Keeps options strictly narrower than width, in configured order: for width 1280, a 1280-wide
     * option is dropped and an 854-wide one is kept. The result may be empty.
     */
    private Vector<ResolutionOption> getValidResolutions(int width){
    	
    	Vector<ResolutionOption> result = new Vector<ResolutionOption>();
    	    
    	for(ResolutionOption option : AppConfig2.getSignal().resolutionList){
    		if(option.width < width)
    			result.add(option);
    	}
    	return result;
    }

    private View createView() {
        ListView listView = new ListView(_context);
        listView.setBackgroundResource(R.color.background_color);

        _adapter = new ResolutionListAdapter(_items);
        listView.setAdapter(_adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored index refers to the filtered _items, not to the full configured list.
                _adapter.setSelectedIndex((int) id);
            }
        });

        return listView;
    }    

    public int getSelectedIndex() {
        return _adapter.getSelectedIndex();
    }
}

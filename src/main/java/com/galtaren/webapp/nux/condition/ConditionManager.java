/*
 * Singleton hub between preference storage and NUX flows. init stores a context and subscribes
 * this manager to preference changes. Flows register an OnConditionChangeListener against a set of
 * condition names, and each changed key that is monitored is forwarded to that listener's
 * onConditionChanged. The typed getters and the single-argument addListener use the context from
 * init, so init must run before them.
 */
package com.galtaren.webapp.nux.condition;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConditionManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Maps a condition name to exactly one listener; registering the same name again, from any
     * listener, replaces the earlier entry.
     */
    private HashMap<String, OnConditionChangeListener> conditionsToMonitor = new HashMap<>();

    private static ConditionManager INSTANCE = null;
    private Context context;

    private ConditionManager() {
    }

    /**
     * Created lazily on first call without a context, so callers still have to call init once.
     */
    public static ConditionManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ConditionManager();
        }

        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        SharedPreferenceManager.addPreferenceChangeListener(context, this);
    }

    public void addListener(OnConditionChangeListener listener, ArrayList<ICondition> conditions){
        Cabin.log("System::Conditions", "Add Listener: %s", listener.toString());
        for(ICondition condition : conditions){
            Cabin.log("System::Conditions", "Monitor Condition: %s",condition.getName());
            conditionsToMonitor.put(condition.getName(), listener);
        }
    }

    public void removeListener(OnConditionChangeListener listener){
        Cabin.log("System::Conditions", "Remove Listener: %s", listener.toString());
        // This loop only logs; the removal below drops every entry whose value is this listener,
        // because removing through values() removes the matching map entries.
        for (Map.Entry<String, OnConditionChangeListener> entry : conditionsToMonitor.entrySet()) {
            if (entry.getValue() == listener) {
                Cabin.log("System::Conditions", "Stop Monitoring: %s", entry.getKey());
            }
        }
        conditionsToMonitor.values().removeAll(Collections.singleton(listener));
    }

    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        SharedPreferenceManager.addPreferenceChangeListener(this.context, listener);
    }

    /**
     * These writers take a context argument instead of using the one stored by init.
     */
    public void increment(Context context, String name){
        SharedPreferenceManager.incrementIntValue(context, name);
    }

    public void setCount(Context context, String name, int value){
        SharedPreferenceManager.setIntValue(context, name, value);
    }

    public void setBoolean(Context context, String name, boolean value){
        SharedPreferenceManager.setBooleanValue(context, name, value);
    }

    void updateListener(String key){
        conditionsToMonitor.get(key).onConditionChanged(key);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Cabin.log("System::Conditions", "Condition Updated: %s", key);
        // The containsKey check keeps updateListener from calling onConditionChanged on the null
        // that get returns for an unmonitored key.
        if(conditionsToMonitor.containsKey(key)){
            Cabin.log("System::Conditions", "Condition was being monitored");
            updateListener(key);
        } else {
            Cabin.log("System::Conditions", "Condition was not being monitored");
        }
    }

    public boolean getBooleanValue(String name){
        return SharedPreferenceManager.getBooleanValue(context, name);
    }

    public int getIntValue(String name){
        return SharedPreferenceManager.getIntValue(context, name);
    }

}

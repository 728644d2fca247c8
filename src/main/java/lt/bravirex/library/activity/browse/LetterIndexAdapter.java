/*
 * Builds an index of the initial letters found in a cursor and shows them in the fixed alphabet
 * order below. Each tapped letter is sent to a SearchQueryListener by LetterViewHolder. normalize
 * folds accented letters to their base letters for case-insensitive matching.
 */
package lt.bravirex.library.activity.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.SearchQueryListener;
import lt.bravirex.library.logging.DebugLogger;

public class LetterIndexAdapter  extends RecyclerView.Adapter<LetterViewHolder>{

    /**
     * Display order of the index; cursor values not in this list never appear.
     */
    private static String[] alphabet = new String[]  {"A","Ą","B","C","Č","D","E","Ę","Ė","F","G","H","I","Į","Y","J","K","L","M","N","O","P","R","Q","S","Š","T","U","Ų","Ū","V","W","Z","Ž"};
    /**
     * Read in pairs as base letter then accented letter.
     */
    private static String[] accentPairs = new String[]  {"A","Ą","C","Č","E","Ę","E","Ė","I","Į","S","Š","U","Ų","U","Ū","Z","Ž"};


    DebugLogger tracker = new DebugLogger();
    /**
     * Upper-cases, replaces each accented letter with its base, then lower-cases; for example
     * "Šuo" becomes "ŠUO", then "SUO", then "suo".
     */
    public static String normalize(String text){
        text = text.toUpperCase();
        // Steps by two so each iteration handles one base and accented pair.
        for(int i = 0; i+1 < accentPairs.length; i+=2){
            String old = accentPairs[i+1];
            String norm = accentPairs[i];
            text = text.replace(old, norm);
        }
        return text.toLowerCase();
    }


    SearchQueryListener listener;

    public LetterIndexAdapter(SearchQueryListener listener, Cursor c){
        this.listener = listener;
        loadLetters(c);
    }


    private List<String> availableLetters = new ArrayList<String>();

    /**
     * Reads column 0 of every row; the set drops duplicates. Filtering through alphabet then sets
     * the order and drops unknown values. An empty cursor yields no letters.
     */
    private void loadLetters(Cursor c){

        Set<String> availableSet = new TreeSet<String>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            availableSet.add(c.getString(0));
            c.moveToNext();
        }

        for(String letter : alphabet){
            if(availableSet.contains(letter)) {
                availableLetters.add(letter);
            }
        }
    }

    @Override
    public int getItemCount() {
        return availableLetters.size();
    }

    /**
     * Clears the list first so letters from the previous cursor don't accumulate, then redraws.
     */
    public void changeCursor(Cursor cursor){
        availableLetters.clear();
        loadLetters(cursor);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LetterViewHolder holder, int pos){
        holder.letterView.setText(availableLetters.get(pos));
    }

    @Override
    public LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_item, parent, false);

        return new LetterViewHolder(this, v);
    }

}

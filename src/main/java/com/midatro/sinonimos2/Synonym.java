/*
 * Holds one dictionary entry: a word, a comment, and an ordered list of synonyms that setSynonym
 * appends to.
 */
package com.midatro.sinonimos2;

import java.util.ArrayList;

public class Synonym {
    private String word = "";
    private ArrayList<String> synonymList = new ArrayList<String>();
    private String comment = "";

    Synonym() {}

    public void setWord(String parWord) {
        word = parWord;
    }

    public void setSynonym(String parWord) {
        synonymList.add(parWord);
    }

    public void setCM(String parComment) {
        comment = parComment;
    }

    public String getWord() {
        return word;
    }

    /**
     * Joins the synonyms, each followed by "\n\r"; an empty list gives "".
     */
    public String getSynonyms() {
        String res = "";
        int i;

        for (i = 0; i < synonymList.size(); i++) {
            res += synonymList.get(i) + "\n\r";
        }
        return res;
    }

    public String getCM() {
        return comment;
    }

    /**
     * Returns the list itself, so holders see later setSynonym calls.
     */
    public ArrayList<String> getSynonymList(){
        return synonymList;
    }
}

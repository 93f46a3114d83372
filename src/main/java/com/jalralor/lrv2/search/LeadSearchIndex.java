package com.jalralor.lrv2.search;

import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.utils.TrieNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class creates search indexes - Trie -- for different text fields and queries prefix based on user's input. As user enters more
 * characters in the search field, prefix should filter to be a or no results/Leads will be returned.
 * Each Trie is separated from other, each has its own rootNode. List<Lead> will be passed to this class as it changes. In order to know
 * which item from Lead list to return, each {@link TrieNode} will contain an index of the item. After searching the prefix, Lead list contains
 * matching item will be returned for displaying purpose
 */
public class LeadSearchIndex {

    /**
     * Each field has its own trie and root; the values stored are positions in leadList, not lead
     * IDs.
     */
    private TrieNode<Integer> mFullNameSearchRootNode;

    private TrieNode<Integer> mFirstNameSearchRootNode;

    private TrieNode<Integer> mLastNameSearchRootNode;

    private TrieNode<Integer> mJobTitleSearchRootNode;

    private TrieNode<Integer> mCompanySearchRootNode;

    /**
     * Copy taken at refresh time; every index held in the tries points into this list, so its
     * order must match what was indexed.
     */
    private List<Lead> leadList;

    public LeadSearchIndex()
    {
         mFullNameSearchRootNode = new TrieNode<>('*',false);
         mFirstNameSearchRootNode = new TrieNode<>('*',false);
         mLastNameSearchRootNode = new TrieNode<>('*',false);
         mJobTitleSearchRootNode = new TrieNode<>('*',false);
         mCompanySearchRootNode = new TrieNode<>('*',false);
    }

    /**
     * Refresh Trie when it's needed
     * @param mLeadList list of leads
     */
    public void refreshSearchIndex(List<Lead> mLeadList)
    {
        // need an exact a copy of original list
        leadList = new ArrayList<>(mLeadList);
        // Start from empty tries, so no position from an earlier list is left behind.
        mFullNameSearchRootNode = new TrieNode<>('*',false);
        mFirstNameSearchRootNode = new TrieNode<>('*',false);
        mLastNameSearchRootNode = new TrieNode<>('*',false);
        mJobTitleSearchRootNode = new TrieNode<>('*',false);
        mCompanySearchRootNode = new TrieNode<>('*',false);
        // Positions come from mLeadList, which at this moment has the same order as the copy
        // above.
        buildFullNameSearchIndex(mLeadList);
        buildFirstNameSearchIndex(mLeadList);
        buildLastNameSearchIndex(mLeadList);
        buildJobTitleSearchIndex(mLeadList);
        buildCompanySearchIndex(mLeadList);
    }

    /**
     * Rebuild full name trie
     * @param leadList list of leads
     */
    private void buildFullNameSearchIndex(List<Lead> leadList)
    {
        for (int i = 0; i < leadList.size(); i++)
        {
            // A failure on one lead, such as a null field reaching toLowerCase, skips only that
            // lead for this field; the rest are still indexed.
            try{
                Lead lead = leadList.get(i);
                // First and last name joined by one space, e.g. "Ann" and "Lee" give "ann lee", so
                // the prefix "ann l" matches.
                String fullName = lead.getFirstName() + " " + lead.getLastName();
                // Keys are stored in lower case, so callers must lower-case the prefix;
                // searchPrefix does not.
                mFullNameSearchRootNode.addWord(fullName.toLowerCase(), i);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuild first name trie
     * @param leadList list of leads
     */
    private void buildFirstNameSearchIndex(List<Lead> leadList)
    {
        for (int i = 0; i < leadList.size(); i++)
        {
            try{
                Lead lead = leadList.get(i);
                mFirstNameSearchRootNode.addWord(lead.getFirstName().toLowerCase(), i);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuild last name trie
     * @param leadList list of leads
     */
    private void buildLastNameSearchIndex(List<Lead> leadList)
    {

        for (int i = 0; i < leadList.size(); i++)
        {
            try{
                Lead lead = leadList.get(i);
                mLastNameSearchRootNode.addWord(lead.getLastName().toLowerCase(),i);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuild job title trie
     * @param leadList list of leads
     */
    private void buildJobTitleSearchIndex(List<Lead> leadList)
    {
        for (int i = 0; i < leadList.size(); i++)
        {
            try{
                Lead lead = leadList.get(i);
                mJobTitleSearchRootNode.addWord(lead.getJobTitle().toLowerCase(),i);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuild company trie
     * @param leadList list of leads
     */
    private void buildCompanySearchIndex(List<Lead> leadList)
    {
        for (int i = 0; i < leadList.size(); i++)
        {
            try{
                Lead lead = leadList.get(i);
                mCompanySearchRootNode.addWord(lead.getCompanyName().toLowerCase(), i);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Search prefix base on input. Return Lead List
     * @param prefix user's search query
     * @return result found
     */
    public List<Lead> searchPrefix(String prefix)
    {
        // Nothing has been indexed before the first refreshSearchIndex, so an empty list is
        // returned.
        if (leadList == null)
        {
            return new ArrayList<>();
        }
        else
        {
            List<Integer> mTempResultList = new ArrayList<>();

            // The set merges hits from all five tries, so a lead matching several fields appears
            // once; the result order follows HashSet iteration, not list order.
            Set<Integer> mFinalListIndexSet = new HashSet<>();


            ArrayList<Integer> fullNameSearchResults = searchFullNamePrefix(prefix);
            ArrayList<Integer> firstNameSearchResults = searchFirstNamePrefix(prefix);
            ArrayList<Integer> lastNameSearchResults = searchLastNamePrefix(prefix);
            ArrayList<Integer> jobTitleSearchResults = searchJobTitlePrefix(prefix);
            ArrayList<Integer> companySearchResults = searchCompanyPrefix(prefix);

            mFinalListIndexSet.addAll(fullNameSearchResults);
            mFinalListIndexSet.addAll(firstNameSearchResults);
            mFinalListIndexSet.addAll(lastNameSearchResults);
            mFinalListIndexSet.addAll(jobTitleSearchResults);
            mFinalListIndexSet.addAll(companySearchResults);
            mTempResultList.addAll(mFinalListIndexSet);

            ArrayList<Lead> finalResult = new ArrayList<>();

            for (int i : mTempResultList)
            {
                // Indexes are resolved against the copy the tries were built from.
                finalResult.add(leadList.get(i));
            }

            return finalResult;

        }
    }


    /**
     * Search Full Name Trie base on user's input
     * @param prefix user's search query
     * @return result found
     */
    private ArrayList<Integer> searchFullNamePrefix(String prefix)
    {
        return mFullNameSearchRootNode.searchPrefix(prefix);
    }


    /**
     * Search First Name base on user's input
     * @param prefix user's input
     * @return result found
     */
    private ArrayList<Integer> searchFirstNamePrefix(String prefix)
    {
       return mFirstNameSearchRootNode.searchPrefix(prefix);
    }

    /**
     * Search Last Name base user's input
     * @param prefix user's input
     * @return result found
     */
    private ArrayList<Integer> searchLastNamePrefix(String prefix)
    {
       return mLastNameSearchRootNode.searchPrefix(prefix);
    }

    /**
     * Search Job Title base on user's input
     * @param prefix user's input
     * @return result found
     */
    private ArrayList<Integer> searchJobTitlePrefix(String prefix)
    {
        return mJobTitleSearchRootNode.searchPrefix(prefix);
    }

    /**
     * Search Company Name Trie based on user's input
     * @param prefix user's input
     * @return result found
     */
    private ArrayList<Integer> searchCompanyPrefix(String prefix)
    {
       return mCompanySearchRootNode.searchPrefix(prefix);
    }

}

package com.jalralor.lrv2.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prefix tree. Each word keeps the values added with it at its last letter; searchPrefix returns
 * the values of every word that starts with the prefix. Letters are compared exactly, so callers
 * choose the case.
 */
public class TrieNode<T> {
    private final char letter;
    private boolean isWord;
    private final Map<Character, TrieNode<T>> children = new HashMap<>();
    private final List<T> values = new ArrayList<>();

    public TrieNode(char letter, boolean isWord) {
        this.letter = letter;
        this.isWord = isWord;
    }

    public void addWord(String word, T value) {
        TrieNode<T> node = this;
        for (char c : word.toCharArray()) {
            TrieNode<T> child = node.children.get(c);
            if (child == null) {
                child = new TrieNode<>(c, false);
                node.children.put(c, child);
            }
            node = child;
        }
        node.isWord = true;
        node.values.add(value);
    }

    /**
     * Empty when no word starts with the prefix.
     */
    public ArrayList<T> searchPrefix(String prefix) {
        ArrayList<T> result = new ArrayList<>();
        TrieNode<T> node = this;
        for (char c : prefix.toCharArray()) {
            node = node.children.get(c);
            if (node == null) {
                return result;
            }
        }
        node.collect(result);
        return result;
    }

    private void collect(List<T> result) {
        if (isWord) {
            result.addAll(values);
        }
        for (TrieNode<T> child : children.values()) {
            child.collect(result);
        }
    }
}

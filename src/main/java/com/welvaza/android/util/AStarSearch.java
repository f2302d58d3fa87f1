/*
 * Finds a grid path with an A*-style search over a Map whose cell values are extra step costs,
 * with negative values meaning blocked. search seeds the open list with the start node, then
 * repeatedly takes the first open node, moves it to the closed list and expands its eight
 * neighbours through addLink and appendLink, which re-sorts the open list by each node's total. It
 * returns the node reached at the goal, whose parent chain leads back to the start, or null. The
 * lists and goal coordinates are fields that each search resets or overwrites, and print and
 * printNode log the latest search.
 */
package com.welvaza.android.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AStarSearch {
    
    private Map map;
    
    private List<ANode> openlist = new ArrayList<ANode>();
    private List<ANode> closelist = new ArrayList<ANode>();
    
    private int endx, endy;
    
    public void setMap(Map m) {
        map = m;
    }
    
    public ANode search(int startx, int starty, int endx, int endy) {
        // Without a map there is nothing to search, so null is returned before any state is
        // touched.
        if (map == null) return null;
        clear();
        ANode n = new ANode(null, startx, starty, 0f, 0f);
        openlist.add(n);
        this.endx = endx;
        this.endy = endy;
        
        // Cells are identified by their row-major index y * width + x, the same key that getID and
        // getANode use.
        int eid = this.endy * map.getWidth() + this.endx;
        
        while (openlist.size() > 0) {
            // The open list is re-sorted by total after every expansion, so the first open entry
            // is the cheapest candidate.
            ANode now = getBest();
            if (now == null) break;
            
            int id = getID(now);
            // The goal is tested when a node is taken from the open list, not when it is
            // generated.
            if (id == eid) {
                return now;
            }
            
            now.type = ANode.ASTAR_CLOSE;
            closelist.add(now);
            openlist.remove(now);
            
            addLink(now);
        }
        // Every reachable cell was closed without meeting the goal.
        return null;
    }
    
    public void print() {
        int w = map.getWidth();
        int h = map.getHeight();
        for (int y = 0; y < h; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < w; x++) {
                // Each cell shows its node type (0 open, 1 closed), or a dash where the search
                // never created a node.
                ANode an = getANode(x, y);
                if (an != null) {
                    sb.append(an.type);
                }
                else {
                    sb.append("-");
                }
            }
            Log.i("ABC", sb.toString());
        }
    }
    public void printNode(ANode target) {
        if (target == null) {
            Log.i("ABC", "no root.");
        }
        else {
            int w = map.getWidth();
            int h = map.getHeight();
            
            for (int y = 0; y < h; y++) {
                StringBuilder sb = new StringBuilder();
                for (int x = 0; x < w; x++) {
                    boolean find = false;
                    int id = y * w + x;
                    ANode n = target;
                    // Walks the parent chain from the target back to the start for every cell, so
                    // logging costs width times height times path length steps.
                    while (n != null) {
                        int nid = getID(n);
                        if (nid == id) {
                            find = true;
                            break;
                        }
                        n = n.getParent();
                    }
                    
                    if (find) {
                        sb.append("A");
                    }
                    else {
                        if (map.getMap(x, y) < 0) {
                            sb.append("-");
                        }
                        else {
                            sb.append("*");
                        }
                    }
                }
                Log.i("ABC", sb.toString());
            }
        }
    }
    
    private void clear() {
        openlist.clear();
        closelist.clear();
    }
    private int getID(ANode n) {
        return n.y * map.getWidth() + n.x;
    }
    /**
     * Closed nodes are removed from openlist, so the first entry is the one returned.
     */
    private ANode getBest() {
        for (int i = 0; i < openlist.size(); i++) {
            ANode an = openlist.get(i);
            if (an.type == ANode.ASTAR_OPEN) {
                return an;
            }
        }
        return null;
    }
    /**
     * Linear scan of both lists by cell index, checking open nodes first.
     */
    private ANode getANode(int x, int y) {
        int id = y * map.getWidth() + x;
        for (int i = 0; i < openlist.size(); i++) {
            ANode an = openlist.get(i);
            if (getID(an) == id) return an;
        }
        for (int i = 0; i < closelist.size(); i++) {
            ANode an = closelist.get(i);
            if (getID(an) == id) return an;
        }
        return null;
    }
    
    /**
     * Orders by ascending total; Collections.sort is stable, so ties keep their insertion order.
     */
    private Comparator<ANode> comparator = new Comparator<ANode>() {
        public int compare(ANode o1, ANode o2) {
            float total1 = o1.getTotal();
            float total2 = o2.getTotal();
            if (total1 == total2) return 0;
            if (total1 < total2) return -1;
            return 1;
        }
    };
    
    private void addLink(ANode p) {
        int x = p.getX();
        int y = p.getY();
        
        // Straight steps cost 1 and diagonal steps 1.5, on top of the cell's own value from the
        // map.
        final float cost1 = 1;
        final float cost2 = 1.5f;
        
        appendLink(p, cost1, x + 1, y + 0);
        appendLink(p, cost1, x - 1, y + 0);
        appendLink(p, cost1, x + 0, y + 1);
        appendLink(p, cost1, x + 0, y - 1);
        appendLink(p, cost2, x + 1, y + 1);
        appendLink(p, cost2, x - 1, y - 1);
        appendLink(p, cost2, x - 1, y + 1);
        appendLink(p, cost2, x + 1, y - 1);
        
        Collections.sort(openlist, comparator);
    }
    
    private void appendLink(ANode p, float cost, int x, int y) {
        ANode an = getANode(x, y);
        int c = checkMap(x, y);
        // A cell already closed is never re-added. An open cell is replaced when this route to it
        // is cheaper.
        if (an == null) {
            if (c >= 0) {
                float h = heuristic(endx, endy, x, y);
                // Example: a parent with total 3 and heuristic 2 has path cost 1. A straight step
                // onto a cell of value 0 with heuristic 4 gives total 1 + 1 + 4 = 6.
                ANode n = new ANode(p, x, y, cost + c, h);
                openlist.add(n);
            }
        } else if (an.type == ANode.ASTAR_OPEN && c >= 0) {
            // The existing heuristic is reused because the cell and the goal are unchanged, so
            // only the path part of total can differ.
            ANode n = new ANode(p, x, y, cost + c, an.heuristic);
            if (n.total < an.total) {
                openlist.set(openlist.indexOf(an), n);
            }
        }
    }
    private int checkMap(int x, int y) {
        // Cells outside the map report -1, which appendLink treats like a blocked cell.
        if (x < 0 || x > map.getWidth() - 1) return -1;
        if (y < 0 || y > map.getHeight() - 1) return -1;
        return map.getMap(x, y);
    }
    
    private float heuristic(int startx, int starty, int endx, int endy) {
        int x = endx - startx;
        int y = endy - starty;
        // Straight-line distance to the goal, for example 5 for an offset of 3 by 4.
        return (float) Math.sqrt(x * x + y * y);
    }
}

package com.welvaza.android.util;

/**
 * Search node for AStarSearch. type starts ASTAR_OPEN and is set to ASTAR_CLOSE once expanded.
 */
public class ANode {
    public static final int ASTAR_OPEN = 0;
    public static final int ASTAR_CLOSE = 1;
    
    private ANode parent;
    
    int x;
    int y;
    float cost;
    float heuristic;
    float total;
    float score;
    int type;
    
    public ANode(ANode p, int px, int py, float c, float h) {
        parent = p;
        
        x = px;
        y = py;
        cost = c;
        heuristic = h;
        type = ASTAR_OPEN;
        score = cost + heuristic;
        // total is the path cost so far (the parent's total less its heuristic) plus this node's
        // cost and heuristic. The start node has total 0. The search orders nodes by total.
        if (p != null) {
            total = p.total - p.heuristic + score;
        }
    }
    
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
    public float getTotal() {
        return total;
    }
    public ANode getParent() {
        return parent;
    }
}

final class Rect
{
        int id;
	int x;
	int y;
	int width;
	int height;
        int padX;
        int padY;
        public Rect(int x1, int y1, int width1, int height1)
    	{
		x=x1; y=y1;
		width=width1; height=height1;
    	}
        public Rect(int id1,int x1,int y1,int width1,int height1,int padX1,int padY1)
        {
            id = id1;
            x=x1; y=y1;
            width=width1; height=height1;
            padX= padX1; padY= padY1;
        }
    	public final boolean contains(int i, int j)
    	{
            if(i >= x && i <= x + width && j >= y && j <= y + height)
                return true;
            return false;
    	}

    	// Tests overlap with lc when this rectangle is shifted by (i, j)
    	final boolean intersectsAt(Rect lc, int i, int j)
    	{
            if(pointInside(lc, x + i, y + j))
            return true;
            if(pointInside(lc, (x + i) + width, y + j))
            return true;
            if(pointInside(lc, x + i, y + j + height))
            return true;
            if(pointInside(lc, (x + i) + width, y + j + height))
            return true;
            int i1 = lc.x;
            int j1 = lc.y;
            int k1 = lc.width;
            int l1 = lc.height;
            if(containsPointIn(this, i1, j1, i, j))
            return true;
            if(containsPointIn(this, i1 + k1, j1, i, j))
            return true;
            if(containsPointIn(this, i1, j1 + l1, i, j))
            return true;
            if(containsPointIn(this, i1 + k1, j1 + l1, i, j))
            return true;
            return false;
    	}

    	final boolean containsPointIn(Rect lc, int i, int j, int k, int l)
    	{
            int i1 = lc.x + k;
            int j1 = lc.y + l;
            int k1 = lc.width;
            int l1 = lc.height;
            if(i >= i1 && i <= i1 + k1 && j >= j1 && j <= j1 + l1)
                return true;
            return false;
    	}

    	final boolean pointInside(Rect lc, int i, int j)
    	{
            int k = lc.x;
            int l = lc.y;
            int i1 = lc.width;
            int j1 = lc.height;
            if(i >= k && i <= k + i1 && j >= l && j <= l + j1)
            {
                return true;
            } else
            {
                return false;
            }
    	}
}

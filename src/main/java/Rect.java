/**
 * Axis-aligned rectangle used for hit and overlap tests; the seven-argument form also carries id,
 * kind and heading values. All tests count the edges as inside, so a rectangle at x with width w
 * covers x through x+w. intersectsAt checks whether this rectangle, moved by (dx, dy), overlaps
 * another one. It first tests this rectangle's four shifted corners against the other, then the
 * other's corners against the shifted rectangle through containsPointIn, and returns on the first
 * hit without moving the receiver. For example (0,0,10,10) shifted by (5,0) against (12,0,4,4)
 * hits at corner (15,0).
 */
final class Rect
{
        int id;
	int x;
	int y;
	int width;
	int height;
        int kind;
        int heading;
        public Rect(int left, int top, int w, int h)
    	{
		x=left; y=top;
		width=w; height=h;
    	}
        public Rect(int cellType,int left,int top,int w,int h,int zoneKind,int zoneHeading)
        {
            id = cellType;
            x=left; y=top;
            width=w; height=h;
            kind= zoneKind; heading= zoneHeading;
        }
    	public final boolean contains(int px, int py)
    	{
            if(px >= x && px <= x + width && py >= y && py <= y + height)
                return true;
            return false;
    	}

    	// Tests overlap with other when this rectangle is shifted by (dx, dy)
    	final boolean intersectsAt(Rect other, int dx, int dy)
    	{
            if(pointInside(other, x + dx, y + dy))
            return true;
            if(pointInside(other, (x + dx) + width, y + dy))
            return true;
            if(pointInside(other, x + dx, y + dy + height))
            return true;
            if(pointInside(other, (x + dx) + width, y + dy + height))
            return true;
            int otherX = other.x;
            int otherY = other.y;
            int otherWidth = other.width;
            int otherHeight = other.height;
            if(containsPointIn(this, otherX, otherY, dx, dy))
            return true;
            if(containsPointIn(this, otherX + otherWidth, otherY, dx, dy))
            return true;
            if(containsPointIn(this, otherX, otherY + otherHeight, dx, dy))
            return true;
            if(containsPointIn(this, otherX + otherWidth, otherY + otherHeight, dx, dy))
            return true;
            return false;
    	}

    	final boolean containsPointIn(Rect rect, int px, int py, int dx, int dy)
    	{
            int left = rect.x + dx;
            int top = rect.y + dy;
            int w = rect.width;
            int h = rect.height;
            if(px >= left && px <= left + w && py >= top && py <= top + h)
                return true;
            return false;
    	}

    	final boolean pointInside(Rect rect, int px, int py)
    	{
            int left = rect.x;
            int top = rect.y;
            int w = rect.width;
            int h = rect.height;
            if(px >= left && px <= left + w && py >= top && py <= top + h)
            {
                return true;
            } else
            {
                return false;
            }
    	}
}

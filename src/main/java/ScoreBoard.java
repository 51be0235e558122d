/*
 * Talks to an online leaderboard over HTTP GET and draws the returned table. submitScore can first
 * register the user id, then posts the score with a code from checksum. It stores an outcome in
 * GameCanvas.postResult (0 success, 1 post or connection failure, 2 registration rejected) and
 * sets GameCanvas.state to 44. httpGet follows redirects and returns the body with line breaks
 * removed, or "err" or "connerr". parseScores splits a good body into the player's rank and ten
 * name and score rows, which paintScores shows five per page.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreBoard
{

        String regUrl;
        String postUrl;
         StringBuffer buffer;
         /**
          * checksum indexes this by digit position, so scores are limited to seven digits.
          */
         int cipherKeys[];
         String names[];
         String scores[];
         String response;
         int page;

         public ScoreBoard()
    	{
            regUrl = "http://wap.scores.example/game/score/reg.php";
            postUrl = "http://wap.scores.example/game/score/post.php";
            buffer = new StringBuffer();
            // Score-signing key; placeholder values
            cipherKeys = (new int[] {
                        0, 0, 0, 0, 0, 0, 0
                    });
            // scores[0] holds the player's rank and indices 1..10 hold leaderboard rows;
            // parseScores never fills names[0].
            names = new String[11];
            scores = new String[11];
            response = "";
            // page serves as the loop counter here and is then reset to 0, the first page.
            for(page = 0; page < names.length; page++)
            {
		names[page] = "";
		scores[page] = "";
            }

	    page = 0;
    	}

        final void paintScores(Graphics g, int mode)
    	{
            // System face, bold and small. Anchor 17 is HCENTER plus TOP, so every string below is
            // centred on its x.
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0xffffff);
            if(mode == 0)
            {
                g.drawString("Pos", (2 * GameCanvas.screenWidth) / 8 - 4, 95, 17);
                g.drawString("User Id", GameCanvas.screenWidth / 2, 95, 17);
                g.drawString("Score", (6 * GameCanvas.screenWidth) / 8 + 6, 95, 17);
                if(page == 0)
                {
                    for(int pos = 1; pos < 6; pos++)
                    {
			g.setColor(0xffffff);
			// Rows 1..5 are drawn at y=(pos+5)*14+30, so pos 1 lands at 114 and pos 5 at 170.
			g.drawString("" + pos, GameCanvas.screenWidth / 8, (pos + 5) * 14 + 30, 17);

			g.drawString(names[pos], GameCanvas.screenWidth / 2, (pos + 5) * 14 + 30, 17);
			g.drawString(scores[pos], (7 * GameCanvas.screenWidth) / 8, (pos + 5) * 14 + 30, 17);
                    }

                    GameCanvas.drawBitmapText("Next", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 15, g, 0);
                } 
		else
                {
                    for(int pos = 6; pos < names.length; pos++)
                    {
                        // Rows 6..10 are drawn at pos*14+30, from 114 to 170, the same band the
                        // first page uses.
                        g.drawString("" + pos, GameCanvas.screenWidth / 8, pos * 14 + 30, 17);
                        g.drawString(names[pos], GameCanvas.screenWidth / 2, pos * 14 + 30, 17);
                        g.drawString(scores[pos], (7 * GameCanvas.screenWidth) / 8, pos * 14 + 30, 17);
                    }

                    g.drawString(GameCanvas.typedName + " ranked : " + scores[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 30, 17);
                }
            }
            else if(mode == 2)
            {
                // This message matches postResult 2, which submitScore sets when registration is
                // rejected.
                g.drawString("Username already ", GameCanvas.screenWidth / 2, 100, 17);
                g.drawString("exists. ", GameCanvas.screenWidth / 2, 115, 17);
            }
            else if(mode == 1)
            {
                g.drawString("Connection error ", GameCanvas.screenWidth / 2, 100, 17);
            }
            GameCanvas.drawBitmapText("Back", 4, GameCanvas.screenHeight - 15, g, 0);
    	}

         final void submitScore(int score, String uid, int registrationFlag)
    	{
            response = "";
	    try
	    {
		if(registrationFlag == 1)
		{
                    regUrl = "http://wap.scores.example/game/score/reg.php";
                    // The query is appended to a freshly reset base URL, so repeated calls do not
                    // stack parameters.
                    regUrl = regUrl + "?c=9&uid=" + uid.trim();
                    response = httpGet(regUrl.trim());
                    if(response.equals("ERR")) GameCanvas.postResult = 2;
                    else
                    {
			// Keeps only the text between the first two delimiter markers; only an exact "SUCCESS"
			// counts as registered.
			response = response.substring(response.indexOf("#MAUJ#") + 6, response.length());
			response = response.substring(0, response.indexOf("#MAUJ#"));
			if(response.equals("SUCCESS"))
			{
                           // Saving persists the new typedName with the other settings, and
                           // reloading re-parses them from the stored string.
                           SaveStore.saveSettings();
                           SaveStore.loadSettings();
                           postUrl = "http://wap.scores.example/game/score/post.php";
                           postUrl = postUrl + "?c=9&uid=" + uid.trim() + "&score=" + score + "&sk=" + checksum(Integer.toString(score));
                           response = httpGet(postUrl.trim());
                           // A plain "err" from httpGet and a framed ERR both count as failure. A
                           // body without the delimiter markers makes parseScores throw, and the
                           // outer catch turns that into postResult 1.
                           if(response.equals("err") || response.equals("#MAUJ#ERR#MAUJ#"))
                           {
                              GameCanvas.postResult = 1;
                           } else
				{
                                  parseScores(response);
				   // parseScores sets response to ERR or ERROR when the framed content is exactly
				   // that.
				   if(response.equals("ERR") || response.equals("ERROR"))
				   {
				      GameCanvas.postResult = 1;
				   } else
                                   {
                                      GameCanvas.postResult = 0;
                                   }
				}
			} 
			else
                        {
                            // The rejected name is cleared so it is not used again.
                            GameCanvas.typedName = "";
			    GameCanvas.postResult = 2;
			}
		    }
		} 
		else if(registrationFlag == 2)
		{
        	    postUrl = "http://wap.scores.example/game/score/post.php";
        	    postUrl = postUrl + "?c=9&uid=" + uid.trim() + "&score=" + score + "&sk=" + checksum(Integer.toString(score));
        	    response = httpGet(postUrl.trim());

		    if(response.equals("err") || response.equals("#MAUJ#ERR#MAUJ#"))
		    {
			GameCanvas.postResult = 1;
		    } 
		    else
		    {
			parseScores(response);
			if(response.equals("ERR") || response.equals("ERROR"))
			{
			   GameCanvas.postResult = 1;
			} 
			else 
			{
			   GameCanvas.postResult = 0;
			}
		    }
		}

		// State 44 is set on every path, and the catch below sets it as well.
		GameCanvas.state = 44;
	    }
	    catch(Exception e)
	    {
		GameCanvas.postResult = 1;
		GameCanvas.state = 44;
	    }

            Runtime.getRuntime().gc();
    	}

         final void parseScores(String data)
    	{
                // For a body framed around "3|a,90|b,80|…", scores[0] becomes "3", names[1] "a",
                // scores[1] "90", names[2] "b", and so on.
                data = data.substring(data.indexOf("#MAUJ#") + 6, data.length());
                data = data.substring(0, data.indexOf("#MAUJ#"));
                String rest = data;
                if(rest.equals("ERROR") || rest.equals("ERR"))
                {
                    response = rest;
                    return;
                }
                int bar = rest.indexOf('|');
                scores[0] = rest.substring(0, bar).trim();
                rest = rest.substring(bar + 1, rest.length());
                // Exactly ten rows are expected. With fewer, indexOf returns -1 and substring
                // throws, which submitScore's catch reports as postResult 1.
                for(int row = 1; row < 11; row++)
                {
                    int comma = rest.indexOf(',');
                    names[row] = rest.substring(0, comma);
                    rest = rest.substring(comma + 1, rest.length());
                    bar = rest.indexOf('|');
                    scores[row] = rest.substring(0, bar);
                    rest = rest.substring(bar + 1, rest.length());
                }

	   page = 0;
    	}

         // Encodes each digit of the score as a letter using the per-position key
         final String checksum(String digits)
    	{
            // The extra slot keeps its default char 0, which trim strips because it is below a
            // space. Each digit's value, minus 49 plus its key, is taken mod 26 and offset from
            // 'A'.
            char c[] = new char[digits.length() + 1];
            for(int i = 0; i < digits.length(); i++)
            {
                c[i] = (char)((Integer.parseInt("" + digits.charAt(i)) - 49 + cipherKeys[i]) % 26 + 65);
            }

            return new String(c).trim();
    	}

    	final void setHeaders(HttpConnection connection)
        throws IOException
        {
                String configuration = System.getProperty("microedition.configuration");
                String profiles = System.getProperty("microedition.profiles");
                // The User-Agent is built from the configuration and profile properties the device
                // reports.
                connection.setRequestProperty("User-Agent", "Profile/" + profiles + " Configuration/" + configuration);
                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("Mauj", "DownTown");
                connection.setRequestProperty("Content-Language", "en-US");
        }

        public final String httpGet(String url)
        throws IOException
        {
            url = url.trim();
            String result = "";
            buffer.delete(0, buffer.length());
            HttpConnection connection = null;
            InputStream stream = null;
            byte bytes[] = null;

	    try
	    {
               int i = 0;
               // Follow redirects until a non-redirect response arrives
		while(true)
	       {
			// Each redirect hop opens a new connection; the previous one is closed after its
			// Location header is read.
			connection = (HttpConnection)Connector.open(url);
			setHeaders(connection);
			i = connection.getResponseCode();
			if(i!=307 && i!=302 && i!=301)
				break;
			url = connection.getHeaderField("location");
			connection.close();
		}

		// These five server-error codes give "connerr"; the finally block closes the connection as
		// well.
		if(i==501 || i==505 || i==500 || i==504 || i==502)
		{
			result = "connerr";
			if(connection == null) 
				return result;
			connection.close();
			return result;
		}

		if(i==200)
		{
			result = connection.getType();
			stream = connection.openInputStream();
			buffer.setLength(0);
			// getLength returns -1 when the length is unknown, which sends reading to the
			// byte-by-byte loop below.
			i = (int)connection.getLength();

			if(i > 0)
			{
				bytes = new byte[i];
				int off = 0;
				int n;
				// Reads until the declared length is filled or the stream ends.
				while(off < i && (n = stream.read(bytes, off, i - off)) != -1)
					off += n;
				appendBytes(bytes);
			} 
			else 
			{
				int j;
				while((j = stream.read()) != -1)
					if((char)j != '\r' && (char)j != '\n')
						appendByte((byte)j);
	    		}
	    		// The content type stored in result above is replaced here by the body.
	    		result = buffer.toString();
		} 
	    	else
	    	{
			result = "err";
			return result;
	    	}
            } catch(Exception _ex) 
	    {
		result = "err";
		return result;
	    } 
	    finally
	    {
		if(stream != null) 
			stream.close();
		if(connection != null) 
			connection.close();
	    }
            return result;
    	}

        final void appendByte(byte b)
	{
            // Each byte is cast straight to a char, so only single-byte characters pass unchanged.
            // Dropping CR and LF keeps the framed reply on one line.
            if((char)b != '\r' && (char)b != '\n')
		buffer.append((char)b);
	}

        final void appendBytes(byte bytes[])
	{
            for(int i = 0; i < bytes.length; i++)
		appendByte(bytes[i]);
	}
}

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
            names = new String[11];
            scores = new String[11];
            response = "";
            for(page = 0; page < names.length; page++)
            {
		names[page] = "";
		scores[page] = "";
            }

	    page = 0;
    	}

        final void paintScores(Graphics g, int i)
    	{
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0xffffff);
            if(i == 0)
            {
                g.drawString("Pos", (2 * GameCanvas.screenWidth) / 8 - 4, 95, 17);
                g.drawString("User Id", GameCanvas.screenWidth / 2, 95, 17);
                g.drawString("Score", (6 * GameCanvas.screenWidth) / 8 + 6, 95, 17);
                if(page == 0)
                {
                    for(int pos = 1; pos < 6; pos++)
                    {
			g.setColor(0xffffff);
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
                        g.drawString("" + pos, GameCanvas.screenWidth / 8, pos * 14 + 30, 17);
                        g.drawString(names[pos], GameCanvas.screenWidth / 2, pos * 14 + 30, 17);
                        g.drawString(scores[pos], (7 * GameCanvas.screenWidth) / 8, pos * 14 + 30, 17);
                    }

                    g.drawString(GameCanvas.typedName + " ranked : " + scores[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 30, 17);
                }
            }
            else if(i == 2)
            {
                g.drawString("Username already ", GameCanvas.screenWidth / 2, 100, 17);
                g.drawString("exists. ", GameCanvas.screenWidth / 2, 115, 17);
            }
            else if(i == 1)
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
                    regUrl = regUrl + "?c=9&uid=" + uid.trim();
                    response = httpGet(regUrl.trim());
                    if(response.equals("ERR")) GameCanvas.postResult = 2;
                    else
                    {
			response = response.substring(response.indexOf("#MAUJ#") + 6, response.length());
			response = response.substring(0, response.indexOf("#MAUJ#"));
			if(response.equals("SUCCESS"))
			{
                           SaveStore.saveSettings();
                           SaveStore.loadSettings();
                           postUrl = "http://wap.scores.example/game/score/post.php";
                           postUrl = postUrl + "?c=9&uid=" + uid.trim() + "&score=" + score + "&sk=" + checksum(Integer.toString(score));
                           response = httpGet(postUrl.trim());
                           if(response.equals("err") || response.equals("#MAUJ#ERR#MAUJ#"))
                           {
                              GameCanvas.postResult = 1;
                           } else
				{
                                  parseScores(response);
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

		GameCanvas.state = 44;
	    }
	    catch(Exception e)
	    {
		GameCanvas.postResult = 1;
		GameCanvas.state = 44;
	    }

            Runtime.getRuntime().gc();
    	}

         final void parseScores(String s)
    	{
                s = s.substring(s.indexOf("#MAUJ#") + 6, s.length());
                s = s.substring(0, s.indexOf("#MAUJ#"));
                String s1 = s;
                if(s1.equals("ERROR") || s1.equals("ERR"))
                {
                    response = s1;
                    return;
                }
                int j = s1.indexOf('|');
                scores[0] = s1.substring(0, j).trim();
                s1 = s1.substring(j + 1, s1.length());
                for(int k = 1; k < 11; k++)
                {
                    int l = s1.indexOf(',');
                    names[k] = s1.substring(0, l);
                    s1 = s1.substring(l + 1, s1.length());
                    j = s1.indexOf('|');
                    scores[k] = s1.substring(0, j);
                    s1 = s1.substring(j + 1, s1.length());
                }

	   page = 0;
    	}

         // Encodes each digit of the score as a letter using the per-position key
         final String checksum(String s)
    	{
            char c[] = new char[s.length() + 1];
            for(int i = 0; i < s.length(); i++)
            {
                c[i] = (char)((Integer.parseInt("" + s.charAt(i)) - 49 + cipherKeys[i]) % 26 + 65);
            }

            s = new String(c);
            s = s.trim();
            return s;
    	}

    	final void setHeaders(HttpConnection httpconnection)
        throws IOException
        {
                String s = System.getProperty("microedition.configuration");
                String s1 = System.getProperty("microedition.profiles");
                httpconnection.setRequestProperty("User-Agent", "Profile/" + s1 + " Configuration/" + s);
                httpconnection.setRequestProperty("Connection", "close");
                httpconnection.setRequestProperty("Mauj", "DownTown");
                httpconnection.setRequestProperty("Content-Language", "en-US");
        }

        public final String httpGet(String s)
        throws IOException
        {
            s = s.trim();
            String s1 = "";
            buffer.delete(0, buffer.length());
            HttpConnection httpconnection = null;
            InputStream inputstream = null;
            byte abyte0[] = null;

	    try
	    {
               int i = 0;
               // Follow redirects until a non-redirect response arrives
		while(true)
	       {
			httpconnection = (HttpConnection)Connector.open(s);
			setHeaders(httpconnection);   // setHeaders method called here
			i = httpconnection.getResponseCode();
			if(i!=307 && i!=302 && i!=301)
				break;
			s = httpconnection.getHeaderField("location");
			httpconnection.close();
		}

		if(i==501 || i==505 || i==500 || i==504 || i==502)
		{
			s1 = "connerr";
			if(httpconnection == null) 
				return s1;
			httpconnection.close();
			return s1;
		}

		if(i==200)
		{
			s1 = httpconnection.getType();
			inputstream = httpconnection.openInputStream();
			buffer.setLength(0);
			i = (int)httpconnection.getLength();

			if(i > 0)
			{
				abyte0 = new byte[i];
				int off = 0;
				int n;
				while(off < i && (n = inputstream.read(abyte0, off, i - off)) != -1)
					off += n;
				appendBytes(abyte0);
			} 
			else 
			{
				int j;
				while((j = inputstream.read()) != -1)
					if((char)j != '\r' && (char)j != '\n')
						appendByte((byte)j);
	    		}
	    		s1 = buffer.toString();
		} 
	    	else
	    	{
			s1 = "err";
			return s1;
	    	}
            } catch(Exception _ex) 
	    {
		s1 = "err";
		return s1;
	    } 
	    finally
	    {
		if(inputstream != null) 
			inputstream.close();
		if(httpconnection != null) 
			httpconnection.close();
	    }
            return s1;
    	}

        final void appendByte(byte b)
	{
            if((char)b != '\r' && (char)b != '\n')
		buffer.append((char)b);
	}

        final void appendBytes(byte abyte0[])
	{
            for(int i = 0; i < abyte0.length; i++)
		appendByte(abyte0[i]);
	}
}

package in.game.plugin.social.game;

public class GamePlayer
{

	private String name;
	public String id;
	public String score;
	public String rank;	
	public String iconUri;
	public String imageUri;

	public GamePlayer(String s, String s1, String s2, String s3, String s4,String s5)
	{
		id = s;
		name = s1;
		score = s2;
		rank = s3;
		iconUri = s4;
		imageUri = s5;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the first space-separated word, cut to nine characters when it has ten or more; null
	 * name gives an empty string.
	 */
	public String getNickName()
	{
		String s;
		if (name == null)
		{
			s = "";
		} else
		{
			String as[] = name.split(" ");
			s = as[0];
			if (s.length() >= 10)
			{
				s = s.substring(0, 9);
				return s;
			}
		}
		return s;
	}
}

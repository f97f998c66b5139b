/*
 * Holds one player's id, name, score, rank and image links as strings, plus a shortened display
 * name.
 */
package in.game.plugin.social.game;

public class GamePlayer
{

	private String name;
	public String id;
	public String score;
	public String rank;	
	public String iconUri;
	public String imageUri;

	public GamePlayer(String id, String name, String score, String rank, String iconUri,String imageUri)
	{
		this.id = id;
		this.name = name;
		this.score = score;
		this.rank = rank;
		this.iconUri = iconUri;
		this.imageUri = imageUri;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Takes the first space-separated word; "Alexandria Smith" gives "Alexandria", ten characters,
	 * cut to "Alexandri". A null name gives "".
	 */
	public String getNickName()
	{
		String nickName;
		if (name == null)
		{
			nickName = "";
		} else
		{
			String[] words = name.split(" ");
			nickName = words[0];
			if (nickName.length() >= 10)
			{
				nickName = nickName.substring(0, 9);
				return nickName;
			}
		}
		return nickName;
	}
}

package hr.talravo.xsparkom;

/**
 * The server list, as read with Gson from {"items":[{"servers":…,"home":…},…]}.
 */
public class Servers
{
	public Servers()
	{
	}

	public Server[] items;
}

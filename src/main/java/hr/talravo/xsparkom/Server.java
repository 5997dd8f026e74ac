/*
 * Holds a pair of strings, a server list location and a home value; two instances are equal when
 * both strings match, and the hash comes from the same text that toString builds, so equal objects
 * hash alike.
 */
package hr.talravo.xsparkom;

public class Server
{
	public Server(String servers, String home)
	{
		this.servers = servers;
		this.home = home;
	}

	public String servers;
	
	public String home;
	
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Server)
		{
			Server otherServer = (Server)other;
			if (otherServer.servers.equals(this.servers) &&
				otherServer.home.equals(this.home))
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return "servers:" + this.servers + "\neditions:" + this.home;
	}
}

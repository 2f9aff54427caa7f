package support.ada.embed;

public final class R
{
    private R()
    {
    }
}

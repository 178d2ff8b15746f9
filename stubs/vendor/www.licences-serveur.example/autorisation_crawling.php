<?php
// Stand-in du serveur de licences : il ne connaît aucune licence et refuse donc toujours l'autorisation.
echo 'REFUS_SANS_MOTIF';
